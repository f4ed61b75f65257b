package app.agent.chat

import app.agent2.LlmSettingsRepository
import app.callagent.VolcTtsEngine
import app.settings.VoiceRecognizer
import com.lorlarix.osbot.ui.chat.VoiceControl
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VoiceSession(
    val voiceInputManager: VoiceRecognizer,
    val voiceOutputManager: VolcTtsEngine,
    val settingsRepository: LlmSettingsRepository,
) : VoiceControl {
    val listening = MutableStateFlow(false)
    val listeningState = listening.asStateFlow()
    val busy = MutableStateFlow(false)
    val busyState = busy.asStateFlow()
    val inputState = voiceInputManager.recognitionState
    val outputState = voiceInputManager.partialText
    val recognizerState = voiceInputManager.volume
    val recognizerEvents = voiceInputManager.events
    /**
     * One extra buffer slot lets a single emit complete without waiting for a slow collector.
     */
    val resultEvents = MutableSharedFlow<AutoSendRequest>(extraBufferCapacity = 1)
    val resultFlow = resultEvents.asSharedFlow()

    /**
     * The range of the current partial result within the input text; readers clamp it because the
     * text may have changed since.
     */
    var selectionStart = 0
    var selectionEnd = 0
    /**
     * Both the timer and the final-result handler take this with getAndSet, so only one of them
     * gets a given state.
     */
    val pendingResult = AtomicReference(CommitState())
    var recognitionJob: Job? = null

    /** Hands the recognizer's partial text (while non-empty) and final results to the chat. */
    override fun listen(scope: CoroutineScope, onTranscript: (String) -> Unit, onFinalResult: (String) -> Unit) {
        recognitionJob = scope.launch {
            launch { voiceInputManager.partialText.collect { if (it.isNotEmpty()) onTranscript(it) } }
            voiceInputManager.commandFlow.collect { onFinalResult(it) }
        }
    }

    override fun stopInput() = voiceInputManager.stop()

    override fun interrupt() = voiceInputManager.cancel()

    override fun release() {
        voiceInputManager.cancel()
        recognitionJob?.cancel()
    }
}
