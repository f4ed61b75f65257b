package app.browser

import android.os.Looper
import app.calls.data.SettingsDataStore
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.ToolExecutor
import app.tools3.ToolFailure
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import app.tools3.ToolRegistry
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The browser tools as DependencyFactory registers them. Robolectric's WebView runs no JavaScript
 * and never reports a page load, so the tests drive the page-load callbacks by hand.
 */
@RunWith(RobolectricTestRunner::class)
class BrowserToolsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val settings = SettingsDataStore(context)
    private val registry = ToolRegistry(settings)
    private val executor = ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context)))
    private val execution = ExecutionContext("u", "s", PermissionManager(context))
    private val session = BrowserSession(context).also { s ->
        registry.register(BrowserOpenTool(s))
        (0..4).forEach { registry.register(BrowserTool(s, it)) }
    }

    private fun args(vararg pairs: Pair<String, Any>) =
        JsonObject(pairs.associate { (k, v) -> k to if (v is Number) JsonPrimitive(v) else JsonPrimitive(v.toString()) })

    /** Starts the call on the main dispatcher, as the app's UI scope does, and runs the main looper until it ends. */
    private fun call(tool: String, arguments: JsonObject = args(), whileRunning: () -> Unit = {}): ToolResult {
        val result = CoroutineScope(Dispatchers.Main).async { executor.executeTool(tool, arguments, execution) }
        var poked = false
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!poked && session.webView?.let { shadowOf(it).webViewClient } is PageLoadWebViewClient) { poked = true; whileRunning() }
            Thread.sleep(2)
        }
        return runBlocking { result.await() }
    }

    private fun failure(result: ToolResult) = (result as ToolFailure).error

    @Test
    fun argumentChecksFailBeforeAnyPageIsTouched() {
        assertEquals("Missing required parameter: url", failure(call("browser_open")))
        assertEquals("必须提供 index、text 或 selector 之一", failure(call("browser_click", args("index" to "x"))))
        assertEquals("Missing text", failure(call("browser_input", args("index" to 1))))
        assertEquals("必须提供 index 或 placeholder", failure(call("browser_input", args("text" to "hi", "index" to "one"))))
    }

    @Test
    fun aLoadErrorFailsBrowserOpenAndPageToolsWaitForALoadedPage() {
        val open = call("browser_open", args("url" to "https://example.invalid/")) {
            val view = session.webView!!
            shadowOf(view).webViewClient.onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.invalid/")
        }
        assertEquals("打开浏览器失败: 加载失败: net::ERR_NAME_NOT_RESOLVED", failure(open))
        assertEquals("https://example.invalid/", shadowOf(session.webView!!).lastLoadedUrl)
        assertEquals("提取失败: 浏览器未打开，请先调用 browser_open", failure(call("browser_extract")))
    }

    @Test
    fun aFinishedLoadOpensThePageUntilBrowserCloseReleasesIt() {
        val open = call("browser_open", args("url" to "https://example.org/a", "wait_seconds" to 0)) {
            val view = session.webView!!
            shadowOf(view).webViewClient.onPageFinished(view, "https://example.org/b")
        }
        assertEquals("已打开浏览器，当前 URL: https://example.org/b", (open as ToolSuccess).result)
        assertEquals("已关闭浏览器", (call("browser_close") as ToolSuccess).result)
        assertEquals(null, session.webView)
        assertEquals("获取元素失败: 浏览器未打开，请先调用 browser_open", failure(call("browser_get_interactive_elements")))
    }
}
