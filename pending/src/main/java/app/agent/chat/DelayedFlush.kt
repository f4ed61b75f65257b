/*
 * Runs one of two delayed jobs on a VoiceSession, chosen by kind: 0 waits three seconds, then
 * auto-sends the pending commit's fallback text and images, and any other kind hands each settings
 * snapshot to UiTextFormatting.notifyInitComplete.
 */
package app.agent.chat

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class DelayedFlush(
    private val kind: Int,
    private val session: VoiceSession,
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                delay(3000)
                // The atomic swap clears the pending state, so a commit is consumed at most once.
                val state = session.pendingResult.getAndSet(CommitState())
                val autoSend = state.autoSendOnFinalResult
                val images = state.pendingImages
                val fallback = state.fallbackText
                // Send whatever is pending if no final result arrived in time
                if (autoSend && (!fallback.isBlank() || images.isNotEmpty())) {
                    session.resultEvents.emit(AutoSendRequest(text = fallback, images = images))
                }
            }

            else -> {
                session.settingsRepository.snapshots.collect(FlowCollector { snapshot: LlmSettingsSnapshot -> UiTextFormatting.notifyInitComplete(snapshot) })
            }
        }
    }
}
