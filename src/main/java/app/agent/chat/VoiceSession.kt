/*
 * Holds the voice input state shared with this package's collectors and drives the recognizer.
 * listen must run first, because it supplies the scope, the text callbacks and the auto-send
 * handler. start then launches the partial and final collectors and starts recognition. commit
 * marks the next final result for auto-send and schedules a fallback flush, and release cancels
 * recognition and result collection.
 */
package app.agent.chat

import app.agent2.LlmSettingsRepository
import app.callagent.VolcTtsEngine
import androidx.compose.ui.text.input.TextFieldValue
import app.settings.VoiceRecognizer
import com.lorlarix.osbot.ui.chat.VoiceControl
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.delay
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
    override val outputState = voiceInputManager.partialText
    val recognizerState = voiceInputManager.volume
    val recognizerEvents = voiceInputManager.events
    /**
     * One extra buffer slot lets a request be emitted without suspending while the onAutoSend
     * collector is busy.
     */
    val resultEvents = MutableSharedFlow<AutoSendRequest>(extraBufferCapacity = 1)
    val resultFlow = resultEvents.asSharedFlow()

    /**
     * Character range of the field now held by the partial result; TextUpdater reads and moves it.
     */
    var selectionStart = 0
    var selectionEnd = 0
    /**
     * Shared with TextUpdater, so whichever side swaps it out first owns the commit.
     */
    val pendingResult = AtomicReference(CommitState())
    var recognitionJob: Job? = null

    private var scope: CoroutineScope? = null
    private var text: () -> TextFieldValue = { TextFieldValue() }
    private var onText: (TextFieldValue) -> Unit = {}
    private var flushJob: Job? = null
    private var resultJob: Job? = null

    override fun listen(scope: CoroutineScope, text: () -> TextFieldValue, onText: (TextFieldValue) -> Unit, onAutoSend: (AutoSendRequest) -> Unit) {
        this.scope = scope
        this.text = text
        this.onText = onText
        // Every AutoSendRequest, whether from a final result or the delayed flush, reaches
        // onAutoSend through this collector.
        resultJob = scope.launch { resultFlow.collect { onAutoSend(it) } }
    }

    /**
     * The partial text replaces the range from [cursor] as it changes; the final result takes its
     * place, or goes out as an [AutoSendRequest] after a release that sends.
     */
    override fun start(cursor: Int) {
        // Without an earlier listen there is no scope, and start does nothing.
        val scope = scope ?: return
        recognitionJob?.cancel()
        pendingResult.set(CommitState())
        selectionStart = cursor
        selectionEnd = cursor
        listening.value = true
        // Partial text runs in a child coroutine because collect suspends, and cancelling this job
        // stops both collectors.
        recognitionJob = scope.launch {
            launch { ResultCollector(0, this@VoiceSession, text, onText).run() }
            ResultCollector(1, this@VoiceSession, text, onText).run()
        }
        voiceInputManager.start()
    }

    override fun commit(fallbackText: String) {
        // Each U+3002 in the fallback text becomes an ASCII period.
        pendingResult.set(CommitState(autoSendOnFinalResult = true, fallbackText = fallbackText.replace('\u3002', '.')))
        voiceInputManager.stop()
        // Any earlier flush is cancelled, so only the newest one runs.
        flushJob?.cancel()
        flushJob = scope?.launch {
            // If no final result has claimed the commit within 3000 ms, the fallback text and
            // images are sent, as long as either is non-empty.
            delay(3000)
            val state = pendingResult.getAndSet(CommitState())
            if (state.autoSendOnFinalResult && (!state.fallbackText.isBlank() || state.pendingImages.isNotEmpty())) {
                resultEvents.emit(AutoSendRequest(text = state.fallbackText, images = state.pendingImages))
            }
        }
    }

    override fun stopInput() = voiceInputManager.stop()

    override fun interrupt() = voiceInputManager.cancel()

    override fun release() {
        voiceInputManager.cancel()
        recognitionJob?.cancel()
        resultJob?.cancel()
    }
}
