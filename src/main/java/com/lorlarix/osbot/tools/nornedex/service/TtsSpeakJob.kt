/*
 * Speaks one line in its own coroutine and suspends until it finishes, exposing that coroutine as
 * hangupJob so ASR callbacks can cancel it.
 */
package com.lorlarix.osbot.tools.nornedex.service

import android.util.Log
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** 念出一句话，等念完或被 barge-in 打断才返回。 */
internal class TtsSpeakJob(private val service: OsbotInCallService) {
    suspend fun speak(text: String) {
        // SPEAKING is set before launching, so caller transcripts count as barge-in.
        service.phase.set(OsbotInCallService.AssistantPhase.SPEAKING)
        val job = service.scope.launch { service.speak(text) }
        service.hangupJob = job
        try {
            // join returns when speech finishes or is cancelled; finally clears hangupJob either
            // way.
            job.join()
        } catch (e: CancellationException) {
            Log.i("OsbotInCallService", "🔇 TTS 被 barge-in 打断")
        } finally {
            service.hangupJob = null
        }
    }
}
