package app.agent.chat

import app.agent2.LlmSettingsRepository
import app.callagent.VolcTtsEngine
import app.settings.VoiceRecognizer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class VoiceSession(
    val voiceInputManager: VoiceRecognizer,
    val voiceOutputManager: VolcTtsEngine,
    val settingsRepository: LlmSettingsRepository,
) {
    val listening = MutableStateFlow(false)
    val listeningState = listening.asStateFlow()
    val busy = MutableStateFlow(false)
    val busyState = busy.asStateFlow()
    val inputState = voiceInputManager.recognitionStateFlow
    val outputState = voiceInputManager.partialTextFlow
    val recognizerState = voiceInputManager.volumeFlow
    val recognizerEvents = voiceInputManager.audioFlow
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
}
