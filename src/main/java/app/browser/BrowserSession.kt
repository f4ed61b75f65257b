package app.browser

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import app.listener.evaluateJavascriptAwait
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The one headless WebView the browser tools share; its WebView is touched on the main thread only. */
class BrowserSession(val context: Context) {
    var webView: WebView? = null
    /** Readability.js, read from assets on first use. */
    var readability: String? = null
    private var pageOpened = false

    @SuppressLint("SetJavaScriptEnabled")
    fun getOrCreateWebView(): WebView = webView ?: WebView(context).also {
        it.settings.javaScriptEnabled = true
        it.settings.domStorageEnabled = true
        webView = it
    }

    fun onPageOpened() {
        pageOpened = true
    }

    fun close() {
        webView?.destroy()
        webView = null
        pageOpened = false
    }

    /** Runs [block] on the main thread with the open page; fails when browser_open has not loaded one. */
    suspend fun <T> withPage(block: suspend (BrowserPage) -> T): T = withContext(Dispatchers.Main) {
        val view = webView
        check(view != null && pageOpened) { "浏览器未打开，请先调用 browser_open" }
        block(BrowserPage(this@BrowserSession, view))
    }

    suspend fun ensureReadabilityScript() {
        // Readability.js is read from assets on first use and cached on the session; later
        // injections reuse that text. With no webView nothing is read or injected.
        val wv = webView ?: return
        val source = readability ?: InputStreamReader(context.assets.open("js/Readability.js"), Charsets.UTF_8)
            .buffered().use { it.readText() }.also { readability = it }
        evaluateJavascriptAwait(wv, source)
    }
}

/** The page operations of the browser tools on the session's WebView. */
class BrowserPage(private val session: BrowserSession, private val webView: WebView) {
    suspend fun click(index: Int?, selector: String?, text: String?): ToolResult =
        BrowserElementAction(0, index, selector, text).execute(webView)

    suspend fun input(index: Int?, placeholder: String?, text: String): ToolResult =
        BrowserElementAction(1, index, placeholder, text).execute(webView)

    suspend fun extract(selector: String?, format: String, includeMeta: Boolean): ToolResult =
        ArticleExtractor(selector, session, format, includeMeta).extract(webView)

    suspend fun getInteractiveElements(): ToolResult {
        // Indexes are 1-based positions in window.__osbot_elements and are shared across all
        // groups. An [onclick] element that is no input, button or link still takes an index,
        // so the listed numbers can have gaps. Fixed-position elements have a null
        // offsetParent and are left out.
        val json = evaluateJavascriptAwait(webView, INTERACTIVE_ELEMENTS_JS) ?: ""
        // Only the surrounding quotes are stripped and "\n" is unescaped. Other JSON escapes
        // such as \" stay as they are.
        return ToolSuccess(json.trim('"').replace("\\n", "\n"))
    }
}

private val INTERACTIVE_ELEMENTS_JS = """
(function() {
    const selectors = 'input:not([type=hidden]), textarea, select, button, a[href], [role=button], [onclick]';
    const elements = Array.from(document.querySelectorAll(selectors));

    const visible = elements.filter(el => {
        const style = window.getComputedStyle(el);
        return style.display !== 'none' &&
               style.visibility !== 'hidden' &&
               el.offsetParent !== null;
    });

    // 保存元素数组供后续操作使用
    window.__osbot_elements = visible;

    // 分类元素
    const inputs = [];
    const buttons = [];
    const links = [];

    visible.forEach((el, idx) => {
        const item = {
            index: idx + 1,
            tag: el.tagName.toLowerCase(),
            type: el.type || '',
            text: (el.innerText || el.value || '').trim(),
            placeholder: el.placeholder || '',
            name: el.name || '',
            ariaLabel: el.getAttribute('aria-label') || ''
        };

        if (el.tagName === 'INPUT' || el.tagName === 'TEXTAREA' || el.tagName === 'SELECT') {
            inputs.push(item);
        } else if (el.tagName === 'BUTTON' || el.getAttribute('role') === 'button') {
            buttons.push(item);
        } else if (el.tagName === 'A') {
            links.push(item);
        }
    });

    // 直接生成 Markdown 格式
    let markdown = '# 页面可交互元素\n\n';

    if (inputs.length > 0) {
        markdown += '## 输入框\n';
        inputs.forEach(item => {
            const desc = item.placeholder || item.ariaLabel || item.name || (item.type + ' 输入框');
            markdown += '[' + item.index + '] ' + desc + '\n';
        });
        markdown += '\n';
    }

    if (buttons.length > 0) {
        markdown += '## 按钮\n';
        buttons.forEach(item => {
            const text = item.text || item.ariaLabel || '按钮';
            markdown += '[' + item.index + '] ' + text + '\n';
        });
        markdown += '\n';
    }

    if (links.length > 0) {
        markdown += '## 链接\n';
        links.forEach(item => {
            const text = item.text || '链接';
            markdown += '[' + item.index + '] ' + text + '\n';
        });
        markdown += '\n';
    }

    markdown += '使用索引进行操作:\n';
    markdown += '- browser_input(index=1, text="...")\n';
    markdown += '- browser_click(index=3)';

    return markdown;
})();
""".trimIndent()
