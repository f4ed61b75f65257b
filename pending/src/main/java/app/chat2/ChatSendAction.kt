/*
 * Handles the chat input's action: the EditAction picks one of three branches, which send the
 * voice draft with any pending images, stop generation, or toggle dictation and merge recognized
 * speech into the text field at the cursor. Work is launched on viewModelScope as ActionRunner,
 * SuspendCaseLambda and DelayedFlush coroutines, so run returns without waiting for that work. The
 * voice session's pendingCommit, flushJob and cursor fields are shared with those coroutines and
 * are written just before or just after the launches.
 */
package app.chat2

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewModelScope
import app.agent.chat.ActionRunner
import app.agent.chat.CommitState
import app.agent.chat.DelayedFlush
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.ui.chat.ChatViewModel
import de.q0_2
import app.settings.EditAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.chat.ui.ComposeUtils
import miot.spec.SuspendCaseLambda

/**
 * enabled and compact matter only to the dictation branch; a null mode makes run do nothing.
 */
final class ChatSendAction(
    val mode: EditAction?,
    val viewModel: ChatViewModel,
    val enabled: Boolean,
    val compact: Boolean,
) {

    suspend fun run(scope: CoroutineScope) {
        // Maps the edit action onto the branch that handles it.
        val action = if (mode == null) -1 else EditActionMapping.byOrdinal[mode.ordinal]
        when (action) {
            1 -> {
                val flow = viewModel.pendingImages
                // Pending images are taken and cleared before anything is launched, so a second
                // call does not see them again.
                val pendingImages = flow.value as List<ImageContent>
                flow.value = emptyList()
                val voiceSession = viewModel.voiceSession
                val collectorScope = viewModel.viewModelScope
                val voiceDraft = voiceSession.speech.recognizer.text.value as String
                // A blank draft with images sends only the images. Every other case, including a
                // blank draft with no images, commits the draft with each '。' replaced by '.'.
                if (voiceDraft.isBlank() && !pendingImages.isEmpty()) {
                    collectorScope.launch(q0_2.a, block = ActionRunner(voiceSession, null, 0))
                    collectorScope.launch(block = SuspendCaseLambda(voiceSession, pendingImages, null, 18))
                } else {
                    voiceSession.pendingCommit.set(CommitState(voiceDraft.replace('。', '.'), pendingImages, true))
                    collectorScope.launch(q0_2.c, block = ActionRunner(voiceSession, null, 1))
                    // Any earlier flush job is cancelled before the new one is stored, so at most
                    // one flush started here is running.
                    val flushJob = voiceSession.flushJob
                    if (flushJob != null) {
                        flushJob.cancel(null)
                    }
                    voiceSession.flushJob = collectorScope.launch(block = DelayedFlush(voiceSession, null, 0))
                }
            }
            2 -> {
                viewModel.stopGeneration()
            }
            3 -> {
                // dictationOn is computed before the toggle below, so it reflects the flags passed
                // in and not the flipped state.
                val dictationOn = enabled && !compact
                if (enabled) {
                    val flow = viewModel.voiceSession.toggleState
                    val current = flow.value as Boolean
                    flow.value = !current
                }
                val voiceSession = viewModel.voiceSession
                val collectorScope = viewModel.viewModelScope
                val draftProvider = ChatViewModelActions(viewModel, 2)
                val applyDictation = ChatViewModelCallback(viewModel, 1)
                // The pending commit is reset before any branch runs, so a stop or start here
                // never commits an earlier draft.
                voiceSession.pendingCommit.set(CommitState())
                val recording = voiceSession.isRecording.value as Boolean
                if (recording) {
                    collectorScope.launch(q0_2.c, block = ActionRunner(voiceSession, null, 2))
                } else if (dictationOn) {
                    collectorScope.launch(q0_2.a, block = ActionRunner(voiceSession, null, 3))
                    // Recording starts with a collapsed range at the cursor, so start and end are
                    // both set to selection.start.
                    val cursor = (draftProvider.invoke() as TextFieldValue).selection.start
                    voiceSession.cursorStart = cursor
                    voiceSession.cursorEnd = cursor
                } else {
                    val voiceDraft = voiceSession.speech.recognizer.text.value as String
                    collectorScope.launch(q0_2.a, block = ActionRunner(voiceSession, null, 4))
                    if (!voiceDraft.isBlank()) {
                        val draft = draftProvider.invoke() as TextFieldValue
                        val cursorPos = draft.selection.start
                        val draftText = draft.annotatedString
                        // Only selection.start is used, so selected text is kept and not replaced.
                        // Example: draft "abcd" with cursor 2 and speech "xy。" gives "abxy.cd",
                        // with the cursor placed at 2 + 3 = 5.
                        val before = draftText.text.substring(0, cursorPos)
                        val after = draftText.text.substring(cursorPos)
                        val normalized = voiceDraft.replace('。', '.')
                        val merged = ComposeUtils.concat(before, normalized, after)
                        val startAndEnd = normalized.length + cursorPos
                        applyDictation.invoke(TextFieldValue(merged, TextRange(startAndEnd, startAndEnd)))
                    }
                }
            }
        }
    }
}
