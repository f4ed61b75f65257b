package app.browser

import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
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
import org.junit.Assert.assertTrue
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

    /**
     * Starts the call on the main dispatcher, as the app's UI scope does, and runs the main looper
     * until it ends. [onLoad] plays the page load once browser_open waits for it; [jsAnswers]
     * answer the scripts the page tools hand to evaluateJavascript, in order.
     */
    private fun call(tool: String, arguments: JsonObject = args(), jsAnswers: List<String> = emptyList(), onLoad: (WebView) -> Unit = {}): ToolResult {
        val result = CoroutineScope(Dispatchers.Main).async { executor.executeTool(tool, arguments, execution) }
        var loaded = false
        val answers = ArrayDeque(jsAnswers)
        var answered: ValueCallback<String>? = session.webView?.let { shadowOf(it).lastEvaluatedJavascriptCallback }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            val view = session.webView
            if (view != null && !loaded && shadowOf(view).webViewClient is PageLoadWebViewClient) { loaded = true; onLoad(view) }
            val callback = view?.let { shadowOf(it).lastEvaluatedJavascriptCallback }
            if (callback != null && callback !== answered && answers.isNotEmpty()) { answered = callback; callback.onReceiveValue(answers.removeFirst()) }
            Thread.sleep(2)
        }
        return runBlocking { result.await() }
    }

    private fun lastScript() = shadowOf(session.webView!!).lastEvaluatedJavascript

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
        val open = call("browser_open", args("url" to "https://example.invalid/")) { view ->
            shadowOf(view).webViewClient.onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.invalid/")
        }
        assertEquals("打开浏览器失败: 加载失败: net::ERR_NAME_NOT_RESOLVED", failure(open))
        assertEquals("https://example.invalid/", shadowOf(session.webView!!).lastLoadedUrl)
        assertEquals("提取失败: 浏览器未打开，请先调用 browser_open", failure(call("browser_extract")))
    }

    @Test
    fun aFinishedLoadOpensThePageUntilBrowserCloseReleasesIt() {
        val open = call("browser_open", args("url" to "https://example.org/a", "wait_seconds" to 0)) { view ->
            shadowOf(view).webViewClient.onPageFinished(view, "https://example.org/b")
        }
        assertEquals("已打开浏览器，当前 URL: https://example.org/b", (open as ToolSuccess).result)
        assertEquals("已关闭浏览器", (call("browser_close") as ToolSuccess).result)
        assertEquals(null, session.webView)
        assertEquals("获取元素失败: 浏览器未打开，请先调用 browser_open", failure(call("browser_get_interactive_elements")))
    }

    @Test
    fun pageToolsRunTheirScriptAndReadTheInPageAnswer() {
        call("browser_open", args("url" to "https://example.org/", "wait_seconds" to 0)) { view ->
            shadowOf(view).webViewClient.onPageFinished(view, "https://example.org/")
        }
        val click = call("browser_click", args("index" to "3"), listOf("\"ERROR:索引 3 超出范围（有效范围 1-2）\""))
        assertTrue(lastScript().contains("var idx = 3;"))
        assertEquals("索引 3 超出范围（有效范围 1-2）", failure(click))

        val input = call("browser_input", args("placeholder" to "邮箱", "text" to "it's"), listOf("\"已输入文本到: email\""))
        assertTrue(lastScript().contains("includes('邮箱')") && lastScript().contains("el.value = 'it\\'s';"))
        assertEquals("已输入文本到: email", (input as ToolSuccess).result)

        val extract = call("browser_extract", args("selector" to "#main"), listOf("\"Hello\\n\\\"World\\\"\""))
        assertEquals("Hello\n\"World\"", (extract as ToolSuccess).result)
    }

    @Test
    fun replyToCallerSpeaksThenHangsUpWithTheSameMessage() {
        val heard = mutableListOf<String>()
        registry.register(BrowserTool(onHangup = { heard += "hangup:$it" }, onSpeak = { heard += "speak:$it" }))
        assertEquals("Missing message parameter", failure(call("reply_to_caller")))
        assertEquals("已播报: 您好", (call("reply_to_caller", args("message" to "您好")) as ToolSuccess).result)
        assertEquals(listOf("speak:您好", "hangup:您好"), heard)
    }
}
