/*
 * Runs a click or a text fill on a page element inside a WebView by building a JavaScript snippet
 * in Kotlin and evaluating it. The variant picks the action, and the index, selector and text
 * fields pick both the target element and, for fill, the value to write. Each snippet wraps its
 * work in a try block and reports a failure as a string that starts with ERROR:. That lets the
 * Kotlin side tell success from failure by the returned text alone. An index refers to
 * window.__osbot_elements, a list the page must already hold, counted from 1.
 */
package app.browser

import android.webkit.WebView
import app.listener.escapeJsString
import app.listener.evaluateJavascriptAwait
import app.tools3.ToolFailure
import app.tools3.ToolResult
import app.tools3.ToolSuccess

/**
 * 元素点击/填写工具实现。
 * variant 0 = click, variant 1 = fill_input。
 */
internal class BrowserElementAction(
    private val variant: Int,
    private val index: Int?,
    private val selector: String?,
    private val text: String?
) {
    /**
     * Variant 0 clicks, and every other value, not only 1, runs fill.
     */
    suspend fun execute(webView: WebView): ToolResult = when (variant) {
        0 -> click(webView)
        else -> fill(webView)
    }

    private suspend fun click(webView: WebView): ToolResult {
        // The first non-null of index, selector and text wins, so passing an index makes the other
        // two fields irrelevant for clicking.
        val script = when {
            index != null -> """
                        (function() {
                            try {
                                if (!window.__osbot_elements || window.__osbot_elements.length === 0) {
                                    return 'ERROR:元素列表为空，请先调用 browser_get_interactive_elements';
                                }
                                var idx = $index;
                                if (idx < 1 || idx > window.__osbot_elements.length) {
                                    return 'ERROR:索引 ' + idx + ' 超出范围（有效范围 1-' + window.__osbot_elements.length + '）';
                                }
                                var el = window.__osbot_elements[idx - 1];
                                el.click();
                                return '已点击: ' + (el.innerText || el.tagName).substring(0, 50);
                            } catch(e) { return 'ERROR:' + e.message; }
                        })();
                    """.trimIndent()
            selector != null -> """
                        (function() {
                            try {
                                var el = document.querySelector('${escapeJsString(selector)}');
                                if (!el) return 'ERROR:未找到元素: ${escapeJsString(selector)}';
                                el.click();
                                return '已点击';
                            } catch(e) { return 'ERROR:' + e.message; }
                        })();
                    """.trimIndent()
            // Text matching is a substring test on trimmed innerText over buttons, links,
            // role=button and onclick elements, and it never guesses. If "OK" occurs in two
            // buttons, the script returns an error with a count of 2 instead of clicking either.
            text != null -> """
                        (function() {
                            try {
                                var elements = Array.from(document.querySelectorAll('button, a, [role=button], [onclick]'));
                                var matches = elements.filter(function(el) {
                                    var t = (el.innerText || '').trim();
                                    return t.includes('${escapeJsString(text)}');
                                });
                                if (matches.length === 0) return 'ERROR:未找到包含文本「${escapeJsString(text)}」的元素';
                                if (matches.length > 1) return 'ERROR:找到多个匹配元素 (' + matches.length + ' 个)，请用索引定位';
                                matches[0].click();
                                return '已点击';
                            } catch(e) { return 'ERROR:' + e.message; }
                        })();
                    """.trimIndent()
            else -> return ToolFailure("无效参数", shouldRetry = false)
        }

        val result = evaluateJavascriptAwait(webView, script) as String
        // Strips double quotes from both ends before the ERROR: prefix check, because a
        // JSON-encoded string result carries them.
        val clean = result.trim('"')
        if (clean.startsWith("ERROR:")) {
            return ToolFailure(
                clean.removePrefix("ERROR:"),
                shouldRetry = false
            )
        }
        return ToolSuccess(clean)
    }

    private suspend fun fill(webView: WebView): ToolResult {
        // The targeting fragment is spliced inside the try block of the wrapping function below,
        // so its return statements end that function early. Both branches must leave the chosen
        // element in el.
        val targetJs = if (index != null) {
            """
                        if (!window.__osbot_elements || window.__osbot_elements.length === 0) {
                            return 'ERROR:元素列表为空，请先调用 browser_get_interactive_elements';
                        }
                        var idx = $index;
                        if (idx < 1 || idx > window.__osbot_elements.length) {
                            return 'ERROR:索引 ' + idx + ' 超出范围（有效范围 1-' + window.__osbot_elements.length + '）';
                        }
                        var el = window.__osbot_elements[idx - 1];
                    """
        } else if (selector != null) {
            """
                        var inputs = Array.from(document.querySelectorAll('input, textarea'));
                        var el = null;
                        for (var i = 0; i < inputs.length; i++) {
                            if ((inputs[i].placeholder || '').includes('${escapeJsString(selector)}')) { el = inputs[i]; break; }
                        }
                        if (!el) return 'ERROR:未找到 placeholder 包含「${escapeJsString(selector)}」的输入框';
                    """
        } else {
            return ToolFailure("必须提供 index 或 placeholder", shouldRetry = false)
        }

        // A null text writes an empty value. The input and change events are fired after the value
        // is set, with bubbling, so handlers on the element or its ancestors see the change.
        val script = """
                    (function() {
                        try {
                            $targetJs
                            el.focus();
                            el.value = '${escapeJsString(text.orEmpty())}';
                            el.dispatchEvent(new Event('input', { bubbles: true }));
                            el.dispatchEvent(new Event('change', { bubbles: true }));
                            return '已输入文本到: ' + (el.placeholder || el.name || el.tagName);
                        } catch(e) { return 'ERROR:' + e.message; }
                    })();
                """.trimIndent()

        val result = evaluateJavascriptAwait(webView, script) as String
        val clean = result.trim('"')
        if (clean.startsWith("ERROR:")) {
            return ToolFailure(
                clean.removePrefix("ERROR:"),
                shouldRetry = false
            )
        }
        return ToolSuccess(clean)
    }
}
