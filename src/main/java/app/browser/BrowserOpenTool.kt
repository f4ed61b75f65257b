/*
 * Loads a given URL into the session's WebView and suspends until that page is reported as loaded,
 * then reports the final URL. Each call fetches or creates the WebView, installs a fresh
 * PageLoadWebViewClient wired to the suspended continuation, starts the load and, after resuming,
 * notifies the session. All three steps run on the main dispatcher. A load error becomes a
 * ToolFailure, while coroutine cancellation is passed on.
 */
package app.browser

import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class BrowserOpenTool(private val session: BrowserSession) : ToolDefinition2 {
    override val id: String? = null
    override val name: String = "browser_open"
    override val description: String = """
        打开后台无界面浏览器并加载指定 URL（用户不可见）。
        页面加载后需用 browser_extract 提取内容返回给用户，不要让用户自己去看浏览器。
    """.trimIndent()
    override val title: String get() = description
    override val isAvailable: Boolean = false
    override val loadMode: ToolLoadMode = ToolLoadMode.ON_DEMAND
    override val tags = emptyList<String>()
    override val parameters = buildJsonObject {
        put("type", "object")
        putJsonObject("properties", ToolSchemaBuilder.urlArgsSchema)
        putJsonArray("required", ToolSchemaBuilder.urlArraySchema)
    }

    override suspend fun execute(input: JsonObject, context: ExecutionContext): ToolResult {
        val url = input["url"]?.jsonPrimitive?.content
            ?: return ToolFailure("Missing required parameter: url", false)
        // Extra seconds to wait after the page finishes loading; a missing or non-integer value
        // such as "abc" falls back to 3.
        val waitSeconds = input["wait_seconds"]?.jsonPrimitive?.content?.toIntOrNull() ?: 3
        return try {
            val webView = withContext(Dispatchers.Main) { session.getOrCreateWebView() }
            // A WebView is used on the main thread only; the agent calls tools from its IO scope.
            val loadedUrl = withContext(Dispatchers.Main) {
                suspendCancellableCoroutine<String> { cont ->
                    webView.webViewClient = PageLoadWebViewClient(Ref.BooleanRef(), waitSeconds, cont, url)
                    webView.loadUrl(url)
                }
            }
            withContext(Dispatchers.Main) { session.onPageOpened() }
            ToolSuccess("已打开浏览器，当前 URL: $loadedUrl")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ToolFailure("打开浏览器失败: ${e.message}", false)
        }
    }
}
