package app.agent.chat

import app.chat2.ChatViewModelActions
import app.chat2.ChatViewModelCallback

internal class ResultCollector(
    private val kind: Int,
    private val session: VoiceSession,
    private val textProvider: ChatViewModelActions,
    private val textSink: ChatViewModelCallback,
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                // Kind 0 collects partial text for live replacement. Any other kind collects
                // commands as final results. Both run until cancelled.
                session.voiceInputManager.partialTextFlow.collect(TextUpdater(0, session, textProvider, textSink))
            }

            else -> {
                session.voiceInputManager.commandFlow.collect(TextUpdater(1, session, textProvider, textSink))
            }
        }
    }
}
