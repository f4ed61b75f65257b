/*
 * A Robolectric shadow that sends loadUrl, evaluateJavascript, getUrl and destroy to an HtmlUnit
 * WebClient, created lazily and kept one per shadowed WebView. loadUrl fetches the page on the
 * calling main thread. Top-window content changes are heard through a window listener, and load
 * exceptions are mapped to WebViewClient error codes. Both kinds of event are posted to the main
 * looper, so the client hears them only after loadUrl returns. Scripts go through SPREAD_CALL and
 * applied before they run, and every HTTP request the WebClient makes goes through
 * JavaNetConnection.
 */
package app.browser

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlinx.serialization.json.JsonPrimitive
import org.htmlunit.Page
import org.htmlunit.TopLevelWindow
import org.htmlunit.WebClient
import org.htmlunit.WebConnection
import org.htmlunit.WebRequest
import org.htmlunit.WebResponse
import org.htmlunit.WebResponseData
import org.htmlunit.WebWindowEvent
import org.htmlunit.WebWindowListener
import org.htmlunit.html.HtmlPage
import org.htmlunit.util.NameValuePair
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

/**
 * Stands in for the WebView's page engine, which Robolectric lacks: pages load in an HtmlUnit
 * browser, the WebViewClient hears each page of the top window start and finish (or the load fail)
 * on the main looper, and evaluateJavascript runs its script in the page and answers its value
 * JSON-encoded ("null" for undefined). Like a WebView, it is used on the main thread only.
 * HtmlUnit's engine compiles no spread call (`f(...args)`, as in Readability.js), so such a call is
 * run as `f.apply(receiver, args)`. Pages come over java.net (no cookies): HtmlUnit's own HTTP client
 * clashes with the Apache HTTP classes in android-all, which Robolectric loads first.
 */
@Implements(WebView::class)
class HtmlUnitWebView : ShadowWebView() {
    /**
     * The real WebView, passed as the view argument of each client callback.
     */
    @RealObject private lateinit var view: WebView
    private val main = Handler(Looper.getMainLooper())
    /**
     * The client is lazy, so a view that never loads creates none. evaluateJavascript, getUrl and
     * destroy check isInitialized rather than touch value.
     */
    private val browser = lazy {
        WebClient().apply {
            webConnection = JavaNetConnection()
            // With these options, error statuses still load as pages and script errors don't abort
            // a load. Only transport failures reach loadUrl's catch.
            options.isThrowExceptionOnFailingStatusCode = false
            options.isThrowExceptionOnScriptError = false
            addWebWindowListener(object : WebWindowListener {
                override fun webWindowOpened(event: WebWindowEvent) {}
                override fun webWindowClosed(event: WebWindowEvent) {}
                override fun webWindowContentChanged(event: WebWindowEvent) {
                    // A change with no new page is ignored.
                    val url = event.newPage?.url?.toString() ?: return
                    // Only the top window is reported, not frames. Started and finished go out
                    // together in one task, after the page has already loaded.
                    if (event.webWindow is TopLevelWindow) post { onPageStarted(view, url, null); onPageFinished(view, url) }
                }
            })
        }
    }

    /**
     * webViewClient is read when the task runs, so a client set after posting still hears it. With
     * no client, the event is dropped.
     */
    private fun post(block: WebViewClient.() -> Unit) = main.post { webViewClient?.block() }

    private fun checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw RuntimeException(Throwable(
            "A WebView method was called on thread '${Thread.currentThread().name}'. All WebView methods must be called on the same thread."))
    }

    @Implementation
    override fun loadUrl(url: String) {
        checkThread()
        // The JavaScript setting is copied on each load, so a change takes effect from the next
        // load.
        browser.value.options.isJavaScriptEnabled = view.settings.javaScriptEnabled
        try {
            browser.value.getPage<Page>(url)
        } catch (e: Exception) {
            val (code, description) = when (e) {
                is UnknownHostException -> WebViewClient.ERROR_HOST_LOOKUP to "net::ERR_NAME_NOT_RESOLVED"
                is ConnectException -> WebViewClient.ERROR_CONNECT to "net::ERR_CONNECTION_REFUSED"
                else -> WebViewClient.ERROR_UNKNOWN to "net::ERR_FAILED"
            }
            @Suppress("DEPRECATION") post { onReceivedError(view, code, description, url) }
        }
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        checkThread()
        // With no page yet, or a page that isn't HTML, value stays null and the callback gets
        // "null".
        val page = if (browser.isInitialized()) browser.value.currentWindow.enclosedPage as? HtmlPage else null
        // For example, "Math.max(...xs)" becomes "Math.max.apply(Math, xs)" and "f(...a)" becomes
        // "f.apply(null, a)".
        val runnable = SPREAD_CALL.replace(script) { applied(it.groupValues[1], it.groupValues[2]) }
        // The rewritten script goes to eval as a JSON string literal, so its quotes and newlines
        // can't break the wrapper. JSON.stringify(undefined) yields undefined, which is not a
        // CharSequence, so it answers "null".
        val value = page?.executeJavaScript("JSON.stringify(eval(${JsonPrimitive(runnable)}))")?.javaScriptResult
        // Posting, rather than calling inline, delivers the value only after evaluateJavascript
        // has returned.
        main.post { callback?.onReceiveValue((value as? CharSequence)?.toString() ?: "null") }
    }

    @Implementation
    override fun getUrl(): String? =
        if (browser.isInitialized()) browser.value.currentWindow.enclosedPage?.url?.toString() else super.getUrl()

    @Implementation
    override fun destroy() {
        if (browser.isInitialized()) browser.value.close()
        super.destroy()
    }
}

/**
 * Matches a dotted name applied to one spread identifier; group 1 is the callee and group 2 the
 * argument. The lookahead skips a match followed by "{", so a definition like "function f(...a) {"
 * is left alone.
 */
private val SPREAD_CALL = Regex("""([\w$]+(?:\.[\w$]+)*)\(\.\.\.([\w$]+)\)(?!\s*\{)""")

/**
 * The receiver is everything before the last dot, so "a.b.c(...x)" becomes "a.b.c.apply(a.b, x)",
 * and a bare name gets null.
 */
private fun applied(callee: String, args: String) = "$callee.apply(${if ('.' in callee) callee.substringBeforeLast('.') else "null"}, $args)"

private class JavaNetConnection : WebConnection {
    override fun getResponse(request: WebRequest): WebResponse {
        val started = System.currentTimeMillis()
        val http = request.url.openConnection() as HttpURLConnection
        // Redirects are not followed here, so the 3xx response and its headers reach the
        // WebClient.
        http.instanceFollowRedirects = false
        http.requestMethod = request.httpMethod.name
        request.additionalHeaders.forEach(http::setRequestProperty)
        // An explicit body wins. Otherwise the parameters are form-encoded in the request charset:
        // user x and pass "it's" give "user=x&pass=it%27s".
        val body = request.requestBody ?: request.requestParameters.takeIf { it.isNotEmpty() }
            ?.joinToString("&") { URLEncoder.encode(it.name, request.charset) + "=" + URLEncoder.encode(it.value, request.charset) }
        // A GET sends no body, even when it has parameters.
        if (body != null && request.httpMethod.name != "GET") {
            http.doOutput = true
            http.setRequestProperty("Content-Type", request.encodingType.name)
            http.outputStream.use { it.write(body.toByteArray(request.charset)) }
        }
        val status = http.responseCode
        // From 400 up the body is read from the error stream, and a missing stream gives an empty
        // body.
        val bytes = (if (status >= 400) http.errorStream else http.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
        // HttpURLConnection lists the status line under a null key. That entry is dropped, and
        // every other value becomes its own pair.
        val headers = http.headerFields.flatMap { (name, values) -> if (name == null) emptyList() else values.map { NameValuePair(name, it) } }
        return WebResponse(WebResponseData(bytes, status, http.responseMessage.orEmpty(), headers), request, System.currentTimeMillis() - started)
    }

    override fun close() {}
}
