/*
 * Dispatches one suspend entry point to one of twenty-five blocks picked by kind, and each block
 * casts target to the type it needs before running a short task on it. The caller must pair each
 * kind with a matching target, because a mismatch fails with ClassCastException at the cast.
 * Branches that await a deferred, a continuation or a flow hand back that value, and most others
 * end in Unit. Some branches write shared state, such as the view model's resetState in kind 3 and
 * ChatUiSupport.cache in kind 23.
 */
package app.events

import android.util.Log
import androidx.compose.runtime.withFrameNanos
import androidx.work.CoroutineWorker
import com.lorlarix.osbot.R
import com.lorlarix.osbot.event.SmsReceiver
import com.lorlarix.osbot.service.screenshot.ScreenCaptureService
import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService
import com.lorlarix.osbot.ui.settings.ErrorState2
import com.lorlarix.osbot.ui.settings.ResetIdle
import com.lorlarix.osbot.ui.settings.ResetSuccess
import com.lorlarix.osbot.ui.settings.ToolManagementViewModel
import com.lorlarix.osbot.ui.settings.call.CallRecordsViewModel
import com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity
import app.callagent.VolcTtsEngine2
import app.background.AppToolConnection
import app.browser.BrowserSession
import app.chat.ChatUiSupport
import app.chat2.ListStateHolder
import app.chat2.collectList
import app.agent.ChatAgentService
import app.devicefilter.SettingsUpdateTask
import app.devicefilter.StringSettingWriter
import app.listener.evaluateJavascriptAwait
import app.login.coroutine.MiPassportCoroutine
import app.mcp.PendingCapture
import app.mcp.ScreenCaptureHolder
import app.permission.ConsentRequest
import app.callbacks.TaggedLambda
import app.tools.DialPhoneTool
import app.tools3.ToolHeatPolicy
import app.xiaomi.ui.LoginErrorCoroutine
import app.ixnetra.serializers.LanguageCode
import app.ixnetra.serializers.MiCountry
import app.ixnetra.serializers.VideoQuality
import miot.spec.MIoTClientManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.InputStreamReader
import java.net.HttpCookie
import java.net.URI

// Runs one of several suspend blocks on [target]; [kind] selects which one.
class SwitchingSuspendLambda(
    val target: Any,
        val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    /**
     * No branch uses the scope parameter, so all work runs in whatever coroutine invokes this.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (kind) {
        0-> {
                val receiver = target as SmsReceiver
            // first() takes one snapshot of the settings flow and stops collecting; it does not
            // keep observing.
            receiver.settingsDataStore.settingsFlow.first()
            }

        1-> {
                val engine = target as VolcTtsEngine2
                // The 30-second wait is the idle timeout. If this job is cancelled during the
                // delay, closeConnection is never reached, so cancelling leaves the connection
                // open.
                delay(30_000L)
            android.util.Log.i("VolcTtsEngine", "Idle timeout, disconnecting")
                engine.closeConnection()
                Unit
            }

        2-> {
                val connection = target as AppToolConnection
            // Suspends until the binding completes; a binding completed exceptionally rethrows
            // here.
            connection.pendingBinding.await()
            }

        3-> {
                val viewModel = target as ToolManagementViewModel
            try {
                    val repository = viewModel.settingsRepository
                // ResetSuccess is set only if seeding returns without throwing; any exception goes
                // to the error state instead.
                ChatUiSupport.seedDefaults(repository.storage.store, ge.o0_2(2, null, 2))
                    viewModel.resetState.value = ResetSuccess
                // Success shows for 2 seconds and errors for 3 before the state returns to idle; a
                // null exception message falls back to the fixed error text.
                delay(2000L)
                    viewModel.resetState.value = ResetIdle
            } catch (e: Exception) {
                val message = e.message
                    viewModel.resetState.value = ErrorState2(message ?: "重置失败")
                delay(3000L)
                    viewModel.resetState.value = ResetIdle
            }
            Unit
            }

        4-> {
                val session = target as BrowserSession
            // With no webView nothing is injected and the branch still returns Unit.
            session.webView?.let { wv ->
                var source = session.readability
                // The script is read from assets only the first time and cached on the session, so
                // later calls reuse the same text.
                if (source == null) {
                    source = InputStreamReader((session.context.assets.open("js/Readability.js")), Charsets.UTF_8).buffered().use {
                        it.readText()
                    }
                    session.readability = source
                }
                // The debug log is written only after evaluateJavascriptAwait returns.
                evaluateJavascriptAwait(wv, source)
                Log.d("BrowserSessionManager", "Readability.js injected")
            }
            Unit
            }

        5-> {
                // Kinds 5 and 6 are identical: both await the deferred and return its value or
                // rethrow its failure.
                val deferred = target as CompletableDeferred<*>
            deferred.await()
            }

        6-> {
                val deferred = target as CompletableDeferred<*>
            deferred.await()
            }

        7-> {
                val service = target as OsbotInCallService
            // The 2-second pause comes before the callEnding check, so recognition is not
            // restarted for a call that ended in the meantime. The old ASR client is released
            // before a new recognition starts.
            delay(2000L)
            if (!service.callEnding) {
                    service.asrClient?.release()
                    service.startRecognition()
            }
            Unit
            }

        8-> {
                val tool = target as DialPhoneTool
            val manager = tool.callRecordManager
            // The coroutine stays suspended until something resumes the continuation stored in
            // manager.onSummaryCallback. If the coroutine is cancelled, the TaggedLambda built
            // around the manager runs as the cancellation handler.
            suspendCancellableCoroutine { cont ->
                manager.onSummaryCallback = PendingCapture(cont, 2)
                cont.invokeOnCancellation(TaggedLambda(20, manager))
            }
            }

        9-> {
                // A 16 ms wait is about one frame at 60 frames per second. After it, the callback
                // gets the current System.nanoTime, and its result is returned.
                delay(16L)
            val onFrame = target as (Long) -> Any?
                onFrame.invoke(System.nanoTime())
            }

        10-> {
                val holder = target as ListStateHolder
            val listState = holder.listState
            collectList(listState)
            Unit
            }

        11-> {
                val node = target as o1.f0
                node.x(node)
                Unit
            }

        12-> {
                val service = target as ChatAgentService
            val selectedKey = service.settingsRepository.selectedKey
            // The selected key is read once. The cast throws if the emitted value is null or not a
            // String, and only the first config emitted for that key is returned.
            val key = selectedKey.first() as String
            service.settingsRepository.configFor(key).first()
            }

        13-> {
                val request = target as ConsentRequest
            val channel = request.responseChannel
            channel.j()
            }

        14-> {
                val viewModel = target as CallRecordsViewModel
            viewModel.callRecordManager.cleanupStaleRecords()
            Unit
            }

        15-> {
                val node = target as t.f0
            node.E.a(null)
            Unit
            }

        16-> {
                val holder = target as t.y0_2
            // The branch waits for the next frame before calling d; a null D skips the call.
            withFrameNanos(m0.s0_2(1))
            holder.D?.d()
            Unit
            }

        17-> {
                val host = target as u1.a3_2
            host.k.w.h()
            Unit
            }

        18-> {
                val worker = target as CoroutineWorker
            // The doWork result goes into the worker's future. Any Throwable, including
            // cancellation, is stored as the future's exception instead of propagating to the
            // caller.
            val future = worker.future
            try {
                    future.set(worker.doWork())
            } catch (e: Throwable) {
                    future.setException(e)
            }
            Unit
            }

        19-> {
                val tokenStorage = MIoTClientManager.getTokenStorage()
            val value = (target as VideoQuality).value
            // Kinds 19, 20 and 22 read the token storage on the calling thread, then run the write
            // on Dispatchers.IO and wait for it to finish.
            withContext(Dispatchers.IO, SettingsUpdateTask(tokenStorage, value, null, 1))
            Unit
            }

        20-> {
                val tokenStorage = MIoTClientManager.getTokenStorage()
            val countryCode = (target as MiCountry).countryCode
            withContext(Dispatchers.IO, StringSettingWriter(tokenStorage, countryCode, null, 2))
            Unit
            }

        21-> {
                val activity = target as MiPassportLoginActivity
            try {
                    // The identity-session cookie is added only when a session exists. It is
                    // scoped to the account host and the root path so the POST below can carry it.
                    activity.identitySession?.let { session ->
                    val cookieStore = activity.cookieManager.cookieStore
                    val uri = URI("https://account.xiaomi.com")
                    val cookie = HttpCookie("identity_session", session)

                    cookie.domain = "account.xiaomi.com"
                    cookie.path = "/"
                    cookieStore.add(uri, cookie)
                }
                // A twoFactorFlag of 8 selects the email-ticket endpoint, and any other value uses
                // the phone endpoint; for example, flag 4 posts to /identity/auth/sendPhoneTicket.
                // _dc carries the current millisecond timestamp.
                val url = "https://account.xiaomi.com" + (if (activity.twoFactorFlag == 8) "/identity/auth/sendEmailTicket" else "/identity/auth/sendPhoneTicket")
                val flag = activity.twoFactorFlag.toString()
                val timestamp = System.currentTimeMillis().toString()
                val obj: JSONObject = activity.postForm(url, mapOf<String, String>("_flag" to flag, "_json" to "true", "_dc" to timestamp))

                // code defaults to -1 when the response lacks it. Both the result and any
                // exception, including one from postForm, are handed to a coroutine on
                // Dispatchers.Main.
                val code = obj.optInt("code", -1)
                    android.util.Log.d("MiPassportLogin", "SendSMS: code=$code, tips=${obj.optString("tips", "")}")
                    withContext(Dispatchers.Main, MiPassportCoroutine(activity, code, obj, null))
            } catch (e: Exception) {
                    android.util.Log.e("MiPassportLogin", "SendSMS error", e)
                    withContext(Dispatchers.Main, LoginErrorCoroutine(activity, e, null, 2))
            }
            Unit
            }

        22-> {
                val tokenStorage = MIoTClientManager.getTokenStorage()
            val code = (target as LanguageCode).code
            withContext(Dispatchers.IO, StringSettingWriter(tokenStorage, code, null, 1))
            Unit
            }

        23-> {
                val service = target as ScreenCaptureService
            try {
                    val path = ScreenCaptureHolder.capture(service)
                    Log.d("ScreenshotTool", "Screenshot success: ${path}")
                // The pending continuation is resumed with the saved path and then cleared, so the
                // same continuation is never resumed a second time. On failure it is resumed with
                // a new Exception carrying the message.
                ChatUiSupport.cache?.let { pending ->
                    pending.continuation.resumeWith(Result.success(path))
                }
                ChatUiSupport.cache = null
            } catch (e: Exception) {
                    Log.e("ScreenCaptureService", "Screenshot failed", e)
                val message = e.message ?: service.getString(R.string.screenshot_failed)
                    Log.e("ScreenshotTool", "Screenshot failed: $message")
                ChatUiSupport.cache?.let { pending ->
                    pending.continuation.resumeWith(Result.failure(Exception(message)))
                }
                ChatUiSupport.cache = null
            } finally {
                // The service stops itself after every attempt, whether the capture succeeded or
                // failed.
                service.stopSelf()
            }
            Unit
            }

        else-> {
                // Any kind not listed above, including negative values or values above 23, reaches
                // this branch and reloads the policy state.
                val policy = target as ToolHeatPolicy
            policy.reloadState()
            Unit
            }
        }
}
