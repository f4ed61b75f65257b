/*
 * Runs one step chosen by an integer kind against an untyped receiver, casting the receiver to the
 * type that step expects. Kind 0 treats the receiver as a WebView, lists the page's visible
 * interactive elements as numbered Markdown and wraps the list in ToolSuccess. The other kinds
 * pass the receiver a settings key, a lambda or the label. The constructor fixes all three inputs,
 * so every call to run repeats the same step.
 */
package app.browser

import android.webkit.WebView
import app.calls.data.SettingsDataStore
import app.call.settings.CallSettings
import app.chat2.LongValueLambda
import app.listener.evaluateJavascriptAwait
import app.tools3.ToolSuccess
import o1.f0
import t3.b_2
import app.auth3.b1_2
import app.auth3.d

/**
 * kind must match the receiver's real type, or the cast in the chosen branch throws
 * ClassCastException. The branches for kinds 0 and 2 never read label.
 */
class BrowserStepRunner(
    private val kind: Int,
    private val receiver: Any,
    private val label: Int
) {

    suspend fun run() = when (kind) {
        0 -> {
            val webView = receiver as WebView
            // An element counts as visible when its computed display is not none, its visibility
            // is not hidden and its offsetParent is non-null. Indices run from 1 over the whole
            // visible list. An [onclick] element that is not an input, textarea, select, button or
            // link still takes an index but is listed in no section, so the numbering can skip.
            // The visible array stays on window.__osbot_elements so later index-based actions can
            // find the elements.
            val json = evaluateJavascriptAwait(webView, """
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
""".trimIndent())

            // Strips every leading and trailing double quote and turns each literal backslash-n
            // pair into a newline; all other escape sequences are left as they are.
            val decoded = json.trim('"').replace("\\n", "\n")
            ToolSuccess(decoded)
        }

        // The label is clamped to 1..10, so 0 becomes 1 and 25 becomes 10; the else branch passes
        // it unclamped.
        1 -> {
            (receiver as b_2).c(
                CallSettings.AUTO_ANSWER_DELAY,
                label.coerceIn(1, 10)
            )
        }

        2 -> {
            (receiver as f0).d(
                block = LongValueLambda
            )
        }

        3 -> {
            (receiver as b1_2).a(label)
        }

        else -> {
            (receiver as b_2).c(
                SettingsDataStore.maxLlmContextMessages,
                label
            )
        }
    }
}
