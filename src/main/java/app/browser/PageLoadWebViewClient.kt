/*
 * Bridges WebView load callbacks to the coroutine suspended in BrowserOpenTool, sharing one flag
 * so that the first callback decides the outcome.
 */
package app.browser

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

// Resumes the continuation once: after the page has finished loading plus a delay, or on a load error.
internal class PageLoadWebViewClient(
    private val state: Ref.BooleanRef,
    private val timeoutSeconds: Int,
    private val continuation: CancellableContinuation<String>,
    private val url: String
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, finishedUrl: String?) {
        // Any later finish or error callback returns here, so the continuation is resumed at most
        // once.
        if (state.element) return
        state.element = true
        val handler = Handler(Looper.getMainLooper())
        // With timeoutSeconds at 3, the resume fires 3000 ms later and reports the finished URL
        // or, if that is null, the requested one.
        handler.postDelayed({ continuation.resume(finishedUrl ?: url) }, timeoutSeconds * 1000L)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        if (state.element) return
        state.element = true
        val exception = Exception("加载失败: $description")
        continuation.resumeWith(Result.failure(exception))
    }
}
