/*
 * Handles speech-recognition callbacks for an in-call assistant by reading and changing shared
 * state on OsbotInCallService. Partial transcripts keep one live caller row in the conversation's
 * record list up to date. They also either extend the listening window or interrupt speech that is
 * playing. Final sentences are deduplicated, queued in pendingSpeech and drained once the phase
 * moves from LISTENING to PROCESSING. Errors trigger a delayed restart of the recognizer, and
 * every callback stops early once callEnding is set.
 */
package com.lorlarix.osbot.tools.nornedex.service

import android.util.Log
import app.call.settings.CallMessageEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID

// ─────────────────────────────────────────────
// ASR 结果处理
// ─────────────────────────────────────────────

/** ASR 回调：中间识别结果、完整句子与识别错误。 */
class AsrResultHandler(private val service: OsbotInCallService) {
    /** 中间识别结果——刷新实时 partial 记录，不触发 LLM 响应。 */
    fun onPartialTranscript(text: String) {
        if (service.callEnding) return
        Log.i("OsbotInCallService", "📝「$text」")

        // ═══ 实时通话中刷新消息列表：同一句话只更新一条 partial 记录 ═══
        val manager = service.getConversation()
        val flow = manager.recordsFlow
        val sessionId = manager.currentSessionId
        // Records are only touched when a session exists and the text has non-whitespace content,
        // but the timestamp and phase handling below still run for blank text.
        if (sessionId != null && !text.isBlank()) {
            // For example, with pendingTitle "hello", the partial "hello there" contains it and is
            // not shown.
            val pendingTitle = manager.pendingTitle
            // A partial equal to pendingTitle, or one that contains it, is
            // treated as redundant and not shown.
            val isRedundantAsr = pendingTitle != null &&
                (text == pendingTitle || text.contains(pendingTitle, false))
            if (!isRedundantAsr) {
                // pendingSummary holds the id of the partial row currently on screen; while it is
                // set, later partials rewrite that row instead of adding another.
                val partialId = manager.pendingSummary
                if (partialId != null) {
                    // 已有 partial 记录（同一句还在说）→ 原位更新内容
                    flow.value = flow.value.map {
                        if (it.id == partialId) it.copy(content = text) else it
                    }
                } else {
                    // 新句开始 → 插入新 partial 记录到列表头
                    val newId = "partial_${UUID.randomUUID()}"
                    manager.pendingSummary = newId
                    val msg = CallMessageEntity(
                        id = newId,
                        callRecordId = sessionId,
                        role = "CALLER_PARTIAL",
                        content = text,
                        toolName = null,
                        toolArgs = null,
                        toolResult = null,
                        timestamp = System.currentTimeMillis()
                    )
                    // A new list is assigned instead of changing the old one, so the flow's value
                    // changes and observers see the new row at the head.
                    flow.value = listOf(msg) + flow.value
                }
            }
        }

        // Updated for every partial that reaches this point, including blank or redundant ones.
        service.lastEventTime = System.currentTimeMillis()

        when (service.phase.get()) {
            OsbotInCallService.AssistantPhase.LISTENING -> {
                // 重置静音窗：给用户更多时间把话说完
                if (service.phase.get() == OsbotInCallService.AssistantPhase.LISTENING) {
                    service.scheduleUserSpeech()
                }
            }
            OsbotInCallService.AssistantPhase.SPEAKING -> {
                // barge-in：立即打断 TTS——不等完整句子，一个字就够
                Log.i("OsbotInCallService", "🔇 Barge-in: 对端说话，打断 TTS")
                // Cancelling hangupJob is how speech gets interrupted; TtsSpeakJob stores the job
                // that runs service.speak there.
                service.hangupJob?.cancel()
                service.hangupJob = null
            }
            else -> {}
        }
    }

    /** 完整 ASR 句子回调——去重后进入 pendingSpeech 队列。 */
    fun onSentenceReceived(text: String) {
        if (service.callEnding) return
        // Only texts that processedSnapshots.add reports as newly added are queued, so a repeated
        // final sentence is dropped.
        if (service.processedSnapshots.add(text)) {
            service.pendingSpeech.add(text)
            service.lastEventTime = System.currentTimeMillis()
            Log.i("OsbotInCallService", "✅ 对方说:「$text」(queued, size=${service.pendingSpeech.size})")
            // 正在念 TTS 时对端说完一句 → barge-in，取消 hangupJob
            if (service.phase.get() == OsbotInCallService.AssistantPhase.SPEAKING) {
                Log.i("OsbotInCallService", "🔇 Barge-in: 断句触发，打断 TTS")
                service.hangupJob?.cancel()
                service.hangupJob = null
            }
            // 仅从 LISTENING 切到 PROCESSING 并开始处理队列
            do {
                // compareAndSet lets only one caller switch LISTENING to PROCESSING and start
                // draining. In any other phase the loop exits and the sentence waits in
                // pendingSpeech. The loop repeats only while the phase still reads LISTENING after
                // a failed swap.
                if (service.phase.compareAndSet(
                        OsbotInCallService.AssistantPhase.LISTENING,
                        OsbotInCallService.AssistantPhase.PROCESSING
                    )
                ) {
                    // The silence timer is cancelled and retryCount reset before draining, so the
                    // new turn starts with zero retries.
                    service.cancelSilenceTimer()
                    service.retryCount = 0
                    service.drainAndProcess()
                    return
                }
            } while (service.phase.get() == OsbotInCallService.AssistantPhase.LISTENING)
        }
    }

    fun onAsrError(message: String) {
        Log.e("OsbotInCallService", "❌ ASR: $message")
        // The error is logged before the callEnding check, so errors during hangup still appear in
        // the log.
        if (service.callEnding) return
        service.scope.launch {
            delay(2000L)
            // callEnding is checked again after the 2000 ms delay because the call may have ended
            // meanwhile; the old client is released before startRecognition runs.
            if (!service.callEnding) {
                service.asrClient?.release()
                service.startRecognition()
            }
        }
    }
}
