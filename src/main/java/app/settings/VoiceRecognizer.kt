/*
 * Turns engine speech recognition into commands and observable UI state. start() picks an engine
 * for the stored voice mode and gives it the private listener, whose callbacks move
 * recognitionState to ActiveState and publish partial text. On a final result, finishRecognition
 * can rewrite the text through a chat-completion call before sending it to commandFlow. stop()
 * drains buffered audio and sends the final frame, while cancel() sets a flag that makes any
 * pending result be dropped.
 */
package app.settings

import android.content.Context
import android.util.Log
import app.agent2.LlmSettingsRepository
import app.calls.data.SettingsDataStore
import com.lorlarix.osbot.R
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/** Voice recognizer: recognition state, partial text, volume and post-processing mode routing. */
class VoiceRecognizer(
    internal val context: Context,
    internal val engineProvider: AsrEngineProvider,
    internal val settingsRepository: LlmSettingsRepository
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; Main dispatch means
     * finishRecognition runs on the main thread except inside its withContext block.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal val recognitionStateMut = MutableStateFlow<RecognitionState>(SilentState)
    val recognitionState: StateFlow<RecognitionState> = recognitionStateMut.asStateFlow()

    /**
     * Buffered, so send() in finishRecognition suspends only once the buffer is full; through
     * receiveAsFlow each command reaches only one collector.
     */
    private val commandChannel = Channel<String>(Channel.BUFFERED)
    val commandFlow = commandChannel.receiveAsFlow()

    private val partialTextMut = MutableStateFlow("")
    val partialText: StateFlow<String> = partialTextMut.asStateFlow()

    private val volumeMut = MutableStateFlow(0f)
    val volume: StateFlow<Float> = volumeMut.asStateFlow()

    private val eventsMut = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events: SharedFlow<String> = eventsMut.asSharedFlow()

    /**
     * Set in start(); while it is still null, stop() and cancel() skip their engine steps and only
     * update the flows.
     */
    @Volatile private var engine: VolcAsrEngine? = null
    /**
     * Set by cancel() and cleared by start(); finishRecognition checks it before and after
     * post-processing, so a result that arrives or finishes after cancel() is not sent.
     */
    @Volatile private var cancelled = false

    private val resultChannel = Channel<AsrEvent>(Channel.BUFFERED)
    val assistantFlow = resultChannel.receiveAsFlow()

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    fun getPrompt(mode: PostProcessMode, custom: String): String = when (mode) {
        PostProcessMode.REMOVE_COLLOQUIAL -> context.getString(R.string.voice_prompt_remove_colloquial)
        PostProcessMode.BASIC_CORRECTION  -> context.getString(R.string.voice_prompt_basic_correction)
        // A blank custom prompt, for example "  ", falls back to the basic-correction prompt.
        PostProcessMode.CUSTOM            -> custom.ifBlank { context.getString(R.string.voice_prompt_basic_correction) }
    }

    /** Receives the session's events from the engine [start] begins. */
    private val listener = object : AsrListener {
        override fun onReady() { recognitionStateMut.value = ActiveState }
        override fun onPartial(text: String) { partialTextMut.value = text }
        override fun onResult(result: AsrResult) { scope.launch { finishRecognition(result.text) } }
        // Resets the engine before publishing the error, then launches PreconnectTask with
        // argument 1 on this recognizer's scope.
        override fun onError(error: AsrError) {
            engine?.reset()
            recognitionStateMut.value = RecognitionError(error.message)
            scope.launch(block = PreconnectTask(this@VoiceRecognizer, 1))
        }
    }

    /** Starts recognition on the engine of the current voice mode. */
    fun start() {
        // Cleared here so a cancel() from an earlier session does not drop this session's result.
        cancelled = false
        scope.launch {
            try {
                val activeEngine = engineProvider.getEngine(settingsRepository.voiceMode.first())
                // Stored before it starts, so stop() and cancel() reach it even if starting throws.
                engine = activeEngine
                activeEngine.beginRecognition(listener)
            } catch (e: Exception) {
                Log.e("VoiceInputManager", "Failed to start recording", e)
                recognitionStateMut.value = RecognitionError(e.message ?: context.getString(R.string.asr_error_start_failed))
            }
        }
    }

    /**
     * Post-processes [text] with the voice LLM settings (an OpenAI-compatible chat completion
     * with the prompt of the chosen [PostProcessMode]); on any failure the text is kept.
     */
    private suspend fun correctInBackground(text: String): String = try {
        val prefs = settingsRepository.settingsStore.dataStore.data.first()
        // A stored name that is missing or unknown, for example "", makes valueOf throw, so the
        // mode falls back to BASIC_CORRECTION.
        val mode = runCatching { PostProcessMode.valueOf(prefs[SettingsDataStore.VOICE_FEATURE_TYPE].orEmpty()) }.getOrDefault(PostProcessMode.BASIC_CORRECTION)
        val messages = listOf(
            mapOf("role" to "system", "content" to getPrompt(mode, prefs[SettingsDataStore.VOICE_CUSTOM_SYSTEM_PROMPT] ?: "")),
            mapOf("role" to "user", "content" to text),
        )
        val request = Request.Builder()
            .url(prefs[SettingsDataStore.VOICE_API_BASE_URL] + "/chat/completions")
            .header("Authorization", "Bearer " + prefs[SettingsDataStore.VOICE_API_KEY].orEmpty())
            .post(gson.toJson(mapOf("model" to prefs[SettingsDataStore.VOICE_MODEL_NAME], "messages" to messages)).toRequestBody("application/json".toMediaType()))
            .build()
        // The blocking call reads choices[0].message.content and trims it; a network error, a
        // non-JSON body or a missing field throws into the catch, which returns the input text
        // unchanged.
        httpClient.newCall(request).execute().use { response ->
            JsonParser.parseString(response.body!!.string()).asJsonObject.getAsJsonArray("choices")[0]
                .asJsonObject.getAsJsonObject("message")["content"].asString.trim()
        }
    } catch (e: Exception) {
        Log.w("VoiceInputManager", "Post-processing failed", e)
        text
    }

    private suspend fun finishRecognition(text: String) {
        if (cancelled) return
        val mode = settingsRepository.voiceMode.first()
        // In ADVANCED mode the state shows StoppedState while the LLM call runs on the IO
        // dispatcher; other modes send the raw text at once.
        val result = if (mode == RecognitionMode.ADVANCED) {
            recognitionStateMut.value = StoppedState
            withContext(Dispatchers.IO) { correctInBackground(text) }
        } else text
        if (cancelled) return
        // Each ideographic full stop (U+3002) becomes '.', so "hello。" is sent as "hello.", and
        // the flows then return to their idle values.
        commandChannel.send(result.replace('\u3002', '.'))
        recognitionStateMut.value = SilentState
        volumeMut.value = 0f
        partialTextMut.value = ""
    }

    fun cancel() {
        cancelled = true
        engine?.reset()
        recognitionStateMut.value = SilentState
        volumeMut.value = 0f
        partialTextMut.value = ""
    }

    /** 停止录音并发送 finish 帧 */
    fun stop() {
        // The recorder is stopped and recording cleared before the buffer is drained; leftover
        // pcmBuffer bytes go out as a non-final frame, copied and reset under bufferLock, and only
        // then is an empty frame flagged final sent.
        engine?.let { eng ->
            eng.recorder.stopRecording()
            eng.recording.set(false)
            synchronized(eng.bufferLock) {
                if (eng.pcmBuffer.size() > 0) {
                    val chunk = eng.pcmBuffer.toByteArray()
                    eng.sendAudioFrame(false, chunk)
                    eng.pcmBuffer.reset()
                }
            }
            eng.sendAudioFrame(true, ByteArray(0))
        }
        // Only an active session moves to StoppedState; SilentState or a RecognitionError is left
        // as it is, so an error stays visible after stop().
        if (recognitionStateMut.value is ActiveState) {
            recognitionStateMut.value = StoppedState
        }
    }
}
