/*
 * Stacks up to two hint texts and the editable field in one Box. Which hint appears depends on
 * whether the text is empty, whether the voice hint is requested, and on the listening and voice
 * states.
 */
package app.chat.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.sp
import app.settings.StoppedState
import app.settings.VoiceState
import app.theme.paletteMaterial
import com.lorlarix.osbot.R

/**
 * Decoration box of the chat input: draws the placeholder or the voice hint
 * before the inner text field.
 */
internal class TextFieldInnerContent(
    private val textState: TextFieldValue,
    private val showHint: Boolean,
    private val listening: Boolean,
    private val voiceState: VoiceState
) {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        Box(contentAlignment = y0.b_2.n) {
            val colors = paletteMaterial.current
            // The fixed placeholder shows only while the field is empty and the voice hint is off,
            // so it never overlaps the voice hint.
            if (textState.text.isEmpty() && !showHint) {
                Text("发消息...", color = colors.textHint, fontSize = 16.sp)
            }
            if (showHint && !listening && textState.text.isEmpty()) {
                // A StoppedState picks the recognizing string; any other voice state picks the
                // listening string.
                val hintText = if (voiceState is StoppedState) {
                    stringResource(R.string.voice_recognizing)
                } else {
                    stringResource(R.string.voice_listening)
                }
                Text(hintText, color = colors.textHint, fontSize = 16.sp)
            }
            // Drawn last, so the editable text sits above the hint texts in the Box.
            innerTextField()
        }
    }
}
