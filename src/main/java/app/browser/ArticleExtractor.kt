/*
 * Pulls readable text out of the page in a WebView and returns it as a ToolResult capped at 10,000
 * characters. With a CSS selector it returns that one element's innerText. Otherwise it has the
 * owner session inject Readability and runs a parse that stores its article on
 * window.__osbot_article. It then reads the title, byline, excerpt and body from that global in
 * separate script calls, so the parse must come first; if the global is missing, each read yields
 * an empty string. Page-side failures come back as strings prefixed with ERROR: and become
 * ToolFailures with shouldRetry false.
 */
package app.browser

import android.webkit.WebView
import app.listener.escapeJsString
import app.listener.evaluateJavascriptAwait
import app.listener.normalizeJsonValue
import app.tools3.ToolFailure
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A non-null selector switches to single-element mode and skips Readability entirely. A format of
 * exactly "text" returns Readability's plain textContent, and any other value returns the in-page
 * Markdown conversion. withHeader puts a title, byline and excerpt block before the body.
 */
class ArticleExtractor(
    private val selector: String?,
    private val owner: BrowserSession,
    private val format: String,
    private val withHeader: Boolean
) {

    suspend fun extract(webView: WebView): ToolResult {
        // 指定 selector 时：直接取该元素文本
        if (selector != null) {
            // The selector is passed through escapeJsString both in the querySelector call and in
            // the not-found message, because both sit inside single-quoted JavaScript literals.
            val selectorRaw = evaluateJavascriptAwait(webView, """
                        (function() {
                            var el = document.querySelector('${escapeJsString(selector)}');
                            return el ? el.innerText.trim() : 'ERROR:未找到元素: ${escapeJsString(selector)}';
                        })();
                    """.trimIndent())
            val selectorText = normalizeJsonValue(selectorRaw)
            return if (selectorText.startsWith("ERROR:")) {
                ToolFailure(selectorText.removePrefix("ERROR:"), shouldRetry = false)
            } else {
                // The cap counts UTF-16 chars, so a 25,000-char element comes back as its first
                // 10,000.
                ToolSuccess(selectorText.take(10_000))
            }
        }

        // 1. 注入 Readability.js
        val session = owner
        // Script injection goes through the WebView, which Android requires to be used on the main thread.
        withContext(Dispatchers.Main) {
            session.ensureReadabilityScript()
        }

        // 2. 执行解析，结果存到 window 供后续取用
        val parseRaw = evaluateJavascriptAwait(webView, """
            (function() {
                if (typeof Readability === 'undefined') return 'ERROR:Readability.js 注入失败';
                try {
                    var article = new Readability(document.cloneNode(true)).parse();
                    if (!article) return 'ERROR:无法提取正文（页面可能不是文章类型）';
                    // 将结果存储到全局变量供后续取用
                    window.__osbot_article = article;
                    return 'OK';
                } catch(e) {
                    return 'ERROR:' + e.message;
                }
            })();
        """.trimIndent())
        // The parse runs on document.cloneNode(true) because Readability rewrites the document it
        // is given; this keeps the live page intact. Any status without the ERROR: prefix,
        // normally OK, lets extraction go on.
        val parseStatus = normalizeJsonValue(parseRaw)

        if (parseStatus.startsWith("ERROR:")) {
            return ToolFailure(parseStatus.removePrefix("ERROR:"), shouldRetry = false)
        }

        // 3. 取元信息
        val titleRaw = evaluateJavascriptAwait(webView, "(function(){ return window.__osbot_article ? window.__osbot_article.title || '' : ''; })()")
        val bylineRaw = evaluateJavascriptAwait(webView, "(function(){ return window.__osbot_article ? window.__osbot_article.byline || '' : ''; })()")
        val excerptRaw = evaluateJavascriptAwait(webView, "(function(){ return window.__osbot_article ? window.__osbot_article.excerpt || '' : ''; })()")
        val title = normalizeJsonValue(titleRaw)
        val byline = normalizeJsonValue(bylineRaw)
        val excerpt = normalizeJsonValue(excerptRaw)

        // 4. 取正文内容
        val contentJs = when (format) {
            "text" -> "(function(){ return window.__osbot_article ? window.__osbot_article.textContent || '' : ''; })()"

            // 其他格式 → 轻量 Markdown 转换（在浏览器上下文中完成）
            else -> """
(function() {
    var article = window.__osbot_article;
    if (!article || !article.content) return '';
    var tmp = document.createElement('div');
    tmp.innerHTML = article.content;
    var md = '';
    function walk(node) {
        if (node.nodeType === 3) { md += node.textContent; return; }
        if (node.nodeType !== 1) return;
        var tag = node.tagName.toLowerCase();
        var ch = function() { Array.from(node.childNodes).forEach(walk); };
        switch(tag) {
            case 'h1': md += '\n# '; ch(); md += '\n\n'; break;
            case 'h2': md += '\n## '; ch(); md += '\n\n'; break;
            case 'h3': md += '\n### '; ch(); md += '\n\n'; break;
            case 'h4': md += '\n#### '; ch(); md += '\n\n'; break;
            case 'p': ch(); md += '\n\n'; break;
            case 'br': md += '\n'; break;
            case 'strong': case 'b': md += '**'; ch(); md += '**'; break;
            case 'em': case 'i': md += '*'; ch(); md += '*'; break;
            case 'a':
                var href = node.getAttribute('href') || '';
                md += '['; ch(); md += '](' + href + ')';
                break;
            case 'code':
                if (node.parentElement && node.parentElement.tagName === 'PRE') {
                    md += '\n```\n' + node.textContent + '\n```\n\n';
                } else {
                    md += '`' + node.textContent + '`';
                }
                break;
            case 'pre': ch(); break;
            case 'blockquote': md += '\n> '; ch(); md += '\n\n'; break;
            case 'ul': case 'ol': md += '\n'; ch(); md += '\n'; break;
            case 'li':
                var parent = node.parentElement;
                if (parent && parent.tagName === 'OL') {
                    var idx = Array.from(parent.children).indexOf(node) + 1;
                    md += idx + '. ';
                } else {
                    md += '- ';
                }
                ch(); md += '\n';
                break;
            case 'img':
                var alt = node.getAttribute('alt') || '';
                var src = node.getAttribute('src') || '';
                md += '![' + alt + '](' + src + ')';
                break;
            case 'hr': md += '\n---\n\n'; break;
            default: ch(); break;
        }
    }
    walk(tmp);
    return md.replace(/\n{3,}/g, '\n\n').trim();
})();
            """.trimIndent()
        }
        // For formats other than text, the script walks a detached div holding article.content. It
        // emits Markdown for h1 to h4, bold, italics, links, code, blockquotes, lists, images and
        // rules, and it descends into the children of any other tag. An ordered list item is
        // numbered by its position among its parent's element children, so a two-item ol gives "1.
        // a" and "2. b". Runs of three or more newlines collapse to one blank line, and the result
        // is trimmed.
        val contentRaw = evaluateJavascriptAwait(webView, contentJs)
        val content = normalizeJsonValue(contentRaw)

        // 5. 拼装输出
        val header = buildString {
            // Empty fields are skipped, but the --- separator is always added. For example, title
            // T with excerpt E and no byline gives "# T", a blank line, "> E", a blank line, then
            // the separator.
            if (withHeader) {
                if (title.isNotEmpty()) {
                    appendLine("# $title")
                    appendLine()
                }
                if (byline.isNotEmpty()) {
                    appendLine("*${byline}*")
                    appendLine()
                }
                if (excerpt.isNotEmpty()) {
                    appendLine("> $excerpt")
                    appendLine()
                }
                appendLine("---")
                appendLine()
            }
        }

        val result = "$header$content"
        // The 10,000-char cap covers the header and body together, so a long header leaves less
        // room for the article text.
        return ToolSuccess(result.take(10_000))
    }
}
