/*
 * Feeds one recognizer flow into a TextUpdater of the matching kind: 0 collects partial text, and
 * any other kind collects commands as final results; run suspends while that flow is being
 * collected.
 */
package app.agent.chat

import androidx.compose.ui.text.input.TextFieldValue

internal class ResultCollector(
    private val kind: Int,
    private val session: VoiceSession,
    private val textProvider: () -> TextFieldValue,
    private val textSink: (TextFieldValue) -> Unit,
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                session.voiceInputManager.partialText.collect(TextUpdater(0, session, textProvider, textSink))
            }

            else -> {
                session.voiceInputManager.commandFlow.collect(TextUpdater(1, session, textProvider, textSink))
            }
        }
    }
}
