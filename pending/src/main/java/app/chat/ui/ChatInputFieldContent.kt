/*
 * Captures every argument of one ChatInputField call as private fields and replays that call from
 * a composable invoke, so the same input field can be composed again from a stored object. No
 * value is changed or computed here, and each invoke passes the same twenty-two constructor
 * values.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import app.settings.VoiceState
import com.lorlarix.osbot.ui.settings.SettingsState

/** Re-invokes [ChatInputField] with the arguments it was first called with. */
internal class ChatInputFieldContent(
    private val textState: TextFieldValue,
    private val inputState: c0.s1_2,
    private val settings: SettingsState,
    private val onSend: () -> Unit,
    private val isSending: Boolean,
    private val attachments: List<*>,
    private val onRemoveAttachment: (Any?) -> Unit,
    private val isRecording: Boolean,
    private val onToggleVoice: () -> Unit,
    private val isVoiceMode: Boolean,
    private val voiceState: VoiceState,
    private val hint: String,
    private val onStop: () -> Unit,
    private val isBusy: Boolean,
    private val focusRequester: c1.n_2,
    private val inputActions: c0.y_2,
    private val onInput: (Any?) -> Unit,
    private val showAttachmentMenu: Boolean,
    private val onPickCamera: () -> Unit,
    private val onPickAlbum: () -> Unit,
    private val onDismissMenu: () -> Unit,
    private val modifier: Modifier
) {
    /**
     * Composable because ChatInputField is called from it, so invoke may only run inside a
     * composition.
     */
    @Composable
    operator fun invoke() {
        // Arguments are passed by position in constructor order; swapping fields of the same type,
        // such as the several () -> Unit callbacks, would change behaviour without any compile
        // error.
        ChatInputField(
            textState,
            inputState,
            settings,
            onSend,
            isSending,
            attachments,
            onRemoveAttachment,
            isRecording,
            onToggleVoice,
            isVoiceMode,
            voiceState,
            hint,
            onStop,
            isBusy,
            focusRequester,
            inputActions,
            onInput,
            showAttachmentMenu,
            onPickCamera,
            onPickAlbum,
            onDismissMenu,
            modifier
        )
    }
}
