/*
 * Serves pages from a loopback HttpServer created per test instance, with a login form, a greeting
 * built from the posted user field, and an article. Each request is recorded as "METHOD URI body".
 * The tools run through one ToolHarness in a worker thread while the main looper clock moves on in
 * 50 ms steps. All tools share one BrowserSession, so the open WebView and the listed element
 * indexes carry over between calls in a test. @After closes the session and stops the server. Only
 * tests with the HtmlUnitWebView shadow load pages; the others check argument errors and the
 * caller-reply tool.
 */
package app.browser

import android.os.Looper
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The browser tools as DependencyFactory registers them, called off the main thread as the agent
 * calls them. Pages come from a loopback site (a login form, then a welcome page linking to an
 * article) into the HtmlUnit page engine that stands in for the WebView's.
 */
@RunWith(RobolectricTestRunner::class)
class BrowserToolsTest {
    private val session = BrowserSession(RuntimeEnvironment.getApplication())
    /**
     * The harness holds the open tool plus five BrowserTool instances, built with 0 through 4, all
     * on the one session.
     */
    private val h = ToolHarness(BrowserOpenTool(session), *(0..4).map { BrowserTool(session, it) }.toTypedArray())
    private val requests = mutableListOf<String>()
    /**
     * Port 0 takes any free port, and base reads it back after start.
     */
    private val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val body = ex.requestBody.readBytes().decodeToString()
            // The list is locked because requests arrive on the server's threads, not the test
            // thread.
            synchronized(requests) { requests += "${ex.requestMethod} ${ex.requestURI} $body".trim() }
            // An empty body on /login serves the form, and any body counts as a submitted form.
            // The greeting takes the raw text between "user=" and the next "&", so "user=x&pass=y"
            // greets x.
            val page = when (ex.requestURI.path) {
                "/login" -> if (body.isEmpty()) LOGIN else "<h1>欢迎 ${body.substringAfter("user=").substringBefore('&')}</h1><a href=\"/article\">阅读全文</a>"
                else -> ARTICLE
            }
            // Every page carries the same title, which later heads the article extract as "# ".
            val bytes = "<html><head><title>小站</title></head><body>$page</body></html>".toByteArray()
            ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            // The length sent is the UTF-8 byte count, not the character count, since the pages
            // hold multibyte characters.
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${site.address.port}"

    @After
    fun stop() {
        session.close()
        site.stop(0)
    }

    /** Runs the call on another thread, as the agent does, while the main looper (and its clock) goes on. */
    private fun call(tool: String, args: String = "{}"): ToolResult {
        var result: ToolResult? = null
        // The worker writes result. The loop below sees isAlive turn false, and under the Java
        // memory model that makes the write visible here.
        val call = thread { result = h.run(tool, args) }
        // idleFor moves the looper clock 50 ms per pass, so delayed tasks such as page waits fire.
        // The short sleep lets the worker run.
        while (call.isAlive) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(2) }
        // If the tool threw inside the thread, result stays null and this line fails.
        return result!!
    }

    /**
     * A failure is thrown as an AssertionError carrying the result's text, so a broken step shows
     * the tool's own error.
     */
    private fun text(tool: String, args: String = "{}") = call(tool, args).let { (it as? ToolSuccess)?.result ?: throw AssertionError(it.toString()) }

    private fun failure(result: ToolResult) = (result as ToolFailure).error

    @Test
    fun argumentChecksFailBeforeAnyPageIsTouched() {
        assertEquals("Missing required parameter: url", failure(call("browser_open")))
        assertEquals("必须提供 index、text 或 selector 之一", failure(call("browser_click", """{"index":"x"}""")))
        assertEquals("Missing text", failure(call("browser_input", """{"index":1}""")))
        assertEquals("必须提供 index 或 placeholder", failure(call("browser_input", """{"text":"hi","index":"one"}""")))
    }

    @Test
    @Config(shadows = [HtmlUnitWebView::class])
    fun browserJobLogsInOnAServedPageAndReadsTheArticle() {
        assertEquals("已打开浏览器，当前 URL: $base/login", text("browser_open", """{"url":"$base/login"}"""))
        val elements = text("browser_get_interactive_elements")
        // Inputs, buttons and links are numbered in one sequence from 1 to 4, and the index
        // arguments below use these numbers.
        assertTrue(elements, elements.contains("## 输入框\n[1] 用户名\n[2] 密码\n\n## 按钮\n[3] 登录\n\n## 链接\n[4] 帮助\n"))
        assertEquals("已输入文本到: 用户名", text("browser_input", """{"index":1,"text":"ann"}"""))
        // The apostrophe in the typed text is posted as %27, as the request check two lines down
        // shows.
        assertEquals("已输入文本到: 密码", text("browser_input", """{"placeholder":"密码","text":"it's"}"""))
        assertEquals("已点击", text("browser_click", """{"text":"登录"}"""))
        assertEquals("POST /login user=ann&pass=it%27s", requests.last())

        // The welcome page is a new document: indexes listed on the login page are gone with it.
        assertEquals("元素列表为空，请先调用 browser_get_interactive_elements", failure(call("browser_click", """{"index":3}""")))
        assertEquals("欢迎 ann", text("browser_extract", """{"selector":"h1"}"""))
        assertEquals("已点击", text("browser_click", """{"text":"阅读全文"}"""))
        assertEquals("GET /article", requests.last())
        val article = text("browser_extract", """{"include_meta":true}""")
        // Readability keeps the article (its h1 as h2) and drops the navigation.
        assertTrue(article, article.startsWith("# 小站\n\n> 浏览器的阅读模式用 Readability 从网页中找出正文") && !article.contains("首页") &&
            article.contains("---\n\n## 阅读模式\n\n浏览器的阅读模式用 **Readability** 从网页中找出正文"))

        assertEquals("已关闭浏览器", text("browser_close"))
        assertNull(session.webView)
        assertEquals("获取元素失败: 浏览器未打开，请先调用 browser_open", failure(call("browser_get_interactive_elements")))
    }

    @Test
    @Config(shadows = [HtmlUnitWebView::class])
    fun aRefusedLoadFailsBrowserOpenAndPageToolsReportThePageAnswer() {
        // Opening and closing a socket on port 0 leaves a port with nothing listening. Connecting
        // there fails with ConnectException, which the shadow reports as a refused connection.
        val closed = ServerSocket(0).use { it.localPort }
        assertEquals("打开浏览器失败: 加载失败: net::ERR_CONNECTION_REFUSED", failure(call("browser_open", """{"url":"http://127.0.0.1:$closed/"}""")))
        assertEquals("提取失败: 浏览器未打开，请先调用 browser_open", failure(call("browser_extract")))

        text("browser_open", """{"url":"$base/login","wait_seconds":0}""")
        text("browser_get_interactive_elements")
        // The valid range 1-4 is the four elements listed on the login page just opened.
        assertEquals("索引 9 超出范围（有效范围 1-4）", failure(call("browser_click", """{"index":9}""")))
        assertEquals("未找到 placeholder 包含「邮箱」的输入框", failure(call("browser_input", """{"placeholder":"邮箱","text":"x"}""")))
        assertEquals("未找到元素: #main", failure(call("browser_extract", """{"selector":"#main"}""")))
    }

    @Test
    fun replyToCallerSpeaksThenHangsUpWithTheSameMessage() {
        val heard = mutableListOf<String>()
        // This BrowserTool has no session, only the hang-up and speak callbacks, which record into
        // heard in the order they are called.
        h.registry.register(BrowserTool(onHangup = { heard += "hangup:$it" }, onSpeak = { heard += "speak:$it" }))
        assertEquals("Missing message parameter", failure(call("reply_to_caller")))
        assertEquals("已播报: 您好", (call("reply_to_caller", """{"message":"您好"}""") as ToolSuccess).result)
        // Speaking comes before hanging up, and both get the same message.
        assertEquals(listOf("speak:您好", "hangup:您好"), heard)
    }

    private companion object {
        /**
         * Two inputs, one button and one link give the four indexed elements. The password field
         * is found by its placeholder even though its type is password.
         */
        const val LOGIN = "<form method=\"post\" action=\"/login\"><input name=\"user\" placeholder=\"用户名\">" +
            "<input name=\"pass\" type=\"password\" placeholder=\"密码\"><button>登录</button></form><a href=\"/help\">帮助</a>"
        /**
         * The paragraph is repeated six times inside the article. The nav link, outside the
         * article, is what the extract must leave out.
         */
        val ARTICLE = "<nav><a href=\"/\">首页</a></nav><article><h1>阅读模式</h1>" +
            "<p>浏览器的阅读模式用 <b>Readability</b> 从网页中找出正文，去掉导航栏、广告和侧边栏，只留下文章本身。</p>".repeat(6) + "</article>"
    }
}
