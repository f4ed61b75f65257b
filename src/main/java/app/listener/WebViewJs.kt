package app.listener

import android.webkit.WebView
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

/** Runs [script] in [view] (main thread) and returns the JSON text evaluateJavascript hands back. */
suspend fun evaluateJavascriptAwait(view: WebView, script: String): String? =
    suspendCancellableCoroutine { cont -> view.evaluateJavascript(script) { cont.resume(it) } }

/** Escapes text for a single- or double-quoted JS literal; backslashes first, as escapeForJs does. */
fun escapeJsString(value: String): String =
    value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")

/** Turns evaluateJavascript's JSON value into plain text: a JSON string is unquoted and unescaped, null becomes "". */
fun normalizeJsonValue(raw: Any?): String {
    val text = raw?.toString() ?: return ""
    val element = runCatching { Json.parseToJsonElement(text) }.getOrNull()
    return if (element is JsonPrimitive) (if (element.isString) element.content else if (text == "null") "" else text) else text
}
