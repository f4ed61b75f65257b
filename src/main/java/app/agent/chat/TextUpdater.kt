/*
 * Writes recognizer text into the chat input, reading it through textProvider and writing only
 * through textSink. Kind 0 treats each string as a partial result and rewrites the session's
 * selectionStart..selectionEnd range with it. Any other kind treats it as final and does one of
 * three things: auto-sends it, inserts it at the field's cursor, or replaces that range.
 */
package app.agent.chat

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.flow.FlowCollector

internal class TextUpdater(
    private val kind: Int,
    private val session: VoiceSession,
    private val textProvider: () -> TextFieldValue,
    private val textSink: (TextFieldValue) -> Unit,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        when (kind) {
            0 -> {
                // Partial results are dropped while the session is busy or not listening, so late
                // updates leave the field alone.
                if (session.busy.value) return
                if (!session.listening.value) return

                val original = textProvider().annotatedString

                val localText = original.text
                val len = localText.length
                // Both bounds are clamped to the current text and end never falls below start,
                // since the field may have been edited after the range was set.
                val start = session.selectionStart.coerceIn(0, len)
                val end = session.selectionEnd.coerceIn(start, len)

                // Replace the previous partial result with the new one
                val before = localText.substring(0, start)
                val after = localText.substring(end)

                val updatedText = before + value + after
                val cursor = start + value.length
                // Example: text "ab" with range 1..1 and partial "x" gives "axb" and range 1..2;
                // the next partial "xy" replaces "x", giving "axyb" and range 1..3.
                session.selectionStart = start
                session.selectionEnd = cursor
                textSink.invoke(TextFieldValue(text = updatedText, selection = TextRange(cursor, cursor)))
            }

            else -> {
                if (!value.isBlank()) {
                    // This swap and the delayed flush in VoiceSession.commit cannot both consume
                    // the same commit.
                    val state = session.pendingResult.getAndSet(CommitState())
                    if (state.autoSendOnFinalResult) {
                        // This stops both collectors launched by VoiceSession.start, so no later
                        // result edits the field.
                        session.recognitionJob?.cancel(null)
                        session.recognitionJob = null
                        session.resultEvents.emit(AutoSendRequest(text = value, images = state.pendingImages))
                    } else if (session.busy.value) {
                        // Insert the final result at the current cursor position
                        val current = textProvider()
                        val selection = current.selection
                        val oldText = current.annotatedString.text
                        val oldStart = selection.start
                        // This uses the field's own selection, not the session range, and keeps
                        // any selected text after the inserted value.
                        val before = oldText.substring(0, oldStart)
                        val after = oldText.substring(oldStart)
                        val updatedText = before + value + after
                        val cursorPosition = oldStart + value.length
                        textSink.invoke(TextFieldValue(text = updatedText, selection = TextRange(cursorPosition, cursorPosition)))
                        session.listening.value = false
                    } else {
                        val original = textProvider().annotatedString
                        val localText = original.text
                        val len = localText.length
                        val start = session.selectionStart.coerceIn(0, len)
                        val end = session.selectionEnd.coerceIn(start, len)
                        val before = localText.substring(0, start)
                        val after = localText.substring(end)
                        val updatedText = before + value + after
                        val cursor = start + value.length
                        textSink.invoke(TextFieldValue(text = updatedText, selection = TextRange(cursor, cursor)))
                        // Collapsing the range makes the next result insert here instead of
                        // replacing this one.
                        session.selectionStart = cursor
                        session.selectionEnd = cursor
                    }
                }
            }
        }
    }
}
