package app.calls

import android.util.Log
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService
import com.lorlarix.osbot.ui.settings.SettingsCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.settings.RecognitionError
import app.settings.RecognitionMode
import app.settings.VoiceRecognizer

// Runs one of several coroutine bodies, chosen by index, on the given target.
internal class SessionCoroutine(
    private val target: Any?,
    private val startTimeMillis: Long,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val index = index
        val target = target
        when (index) {
            0 -> {
                s.c_2.b(target as s.c_2, d1.c_2(startTimeMillis), SelectionAnimationDefaults.animationSpec)
            }
            1 -> {
                // In this branch startTimeMillis is a delay length in milliseconds, not a
                // timestamp.
                delay(startTimeMillis)
                val service = target as OsbotInCallService
                // A stopped service ignores the timeout without logging.
                if (!service.stopped) {
                    // Only the caller that moves LISTENING to PROCESSING handles the timeout
                    if (service.state.compareAndSet(
                            OsbotInCallService.CallState.LISTENING,
                            OsbotInCallService.CallState.PROCESSING,
                        )
                    ) {
                        // The log and the launched job get the count before the increment, so the
                        // first timeout is #0.
                        val m_1 = service.retryCount
                        service.retryCount = m_1 + 1
                        Log.i("OsbotInCallService", "⏱ Silence timeout #$m_1")
                        service.scope.launch(block = SettingsCoroutine(service, m_1, null, 1))
                        // Return skips the skipped-timeout log below.
                        return
                    }
                    Log.i("OsbotInCallService", "⏱ Silence timeout skipped (state != LISTENING)")
                }
            }
            2 -> {
                // Total wait is startTimeMillis; for 500 it waits 499 ms, then 1 ms.
                delay(startTimeMillis - 1L)
                delay(1L)
                val m = target as o1.d0_2
                // If m is null, nothing is resumed.
                m.m?.resumeWith(Result.failure(o1.k_2(startTimeMillis)))
            }
            3 -> {
                (target as q2.h_2).k.b(startTimeMillis)
            }
            4 -> {
                (target as u.c1_2).z.c(startTimeMillis)
            }
            else -> {
                val recognizer = target as VoiceRecognizer
                try {
                    // Suspends until voiceMode emits. An empty flow throws NoSuchElementException,
                    // which the catch below reports.
                    val res = recognizer.settings.voiceMode.first()
                    val voiceMode = res as RecognitionMode
                    // Here startTimeMillis is a wall-clock start, so this logs elapsed
                    // milliseconds.
                    Log.d("OverlayPerf", "startRecording: voiceMode read at +${System.currentTimeMillis() - startTimeMillis}ms")

                    val activeEngine = recognizer.engineFactory.create(voiceMode)

                    Log.d("OverlayPerf", "startRecording: engine ready at +${System.currentTimeMillis() - startTimeMillis}ms (cached=${activeEngine === recognizer.engine})")

                    // The new engine is stored before start, so it stays set even if start throws.
                    recognizer.engine = activeEngine
                    activeEngine.start(androidx.recyclerview.widget.c_2(startTimeMillis, recognizer))
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    Log.e("VoiceInputManager", "Failed to start recording", exception)
                    var message = exception.message
                    // A missing exception message falls back to the localized start-failed text.
                    if (message == null) {
                        message = recognizer.context.getString(R.string.asr_error_start_failed)
                    }
                    recognizer.errorState.value = RecognitionError(message)
                }
            }
        }
    }
}
