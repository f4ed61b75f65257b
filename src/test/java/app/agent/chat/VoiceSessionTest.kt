/*
 * Exercises voice input from microphone to chat text. Real AgentCore, VolcTokenProvider,
 * VoiceRecognizer and VoiceSession objects are built against a local token server and a local
 * speech server, whose URLs are written into static fields before any test speaks. Microphone PCM
 * comes from the ShadowAudioRecord source that feedSpeech installs, and it is only handed out
 * while the recognizer is Active. session.listen records every text-field update in transcripts
 * and every committed text in finals. Work posted to the main looper only runs when until idles
 * it.
 */
package app.agent.chat

import android.Manifest
import android.os.Looper
import androidx.compose.ui.text.input.TextFieldValue
import androidx.datastore.preferences.core.edit
import app.callagent.VolcTtsEngine
import app.calls.data.SettingsDataStore
import app.conversation.AgentCore
import app.coroutines.ClientHolder
import app.coroutines.VolcTokenProvider
import app.settings.ActiveState
import app.settings.AsrEngineProvider
import app.settings.RecognitionError
import app.settings.SilentState
import app.settings.VoiceRecognizer
import app.settings.VolcAsrEngine
import com.lorlarix.osbot.R
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import stub.volc.VolcSpeechStandIn
import stub.volc.VolcTokenStandIn

/** Voice input as ChatViewModel takes it: VoiceSession on VoiceRecognizer, the token and ASR stand-ins. */
@RunWith(RobolectricTestRunner::class)
class VoiceSessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tokens = VolcTokenStandIn()
    private val speech = VolcSpeechStandIn()
    /**
     * The LLM base URL points at port 1, which nothing serves. Any correction call made by the
     * core therefore fails, and the advanced-mode test relies on that.
     */
    private val core = AgentCore(app, "http://127.0.0.1:1/v1")
    private val tokenProvider = VolcTokenProvider(ClientHolder(HttpClient(OkHttp)))
    private val recognizer = VoiceRecognizer(app, AsrEngineProvider(app, tokenProvider), core.llmSettings)
    private val session = VoiceSession(recognizer, VolcTtsEngine(core.settings, tokenProvider), core.llmSettings)
    private val scope = CoroutineScope(Dispatchers.Main)
    private val transcripts = CopyOnWriteArrayList<String>()
    private val finals = CopyOnWriteArrayList<String>()

    init {
        VolcTokenProvider.tokenUrl = tokens.tokenUrl
        VolcAsrEngine.WS_URL_BIDIRECTIONAL = speech.asrUrl
        // Robolectric grants the permission so the recognizer may open the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The getter returns the current field value and the setter replaces it, so each update
        // the session makes is visible to its next read.
        var field = TextFieldValue()
        session.listen(scope, { field }, { field = it; transcripts += it.text }, { finals += it.text })
    }

    @After fun stop() {
        // Teardown releases the session and cancels its scope first. It then clears the audio
        // source so the next test starts with an empty microphone, and finally closes both
        // servers.
        session.release()
        scope.cancel()
        ShadowAudioRecord.clearSource()
        speech.close()
        tokens.close()
    }

    /** Runs the main looper (the recognizer's and the chat's scope) until [done] holds. */
    private fun until(done: () -> Boolean) {
        // The wait is capped at 10 seconds. On timeout until returns quietly and the assertion
        // that follows reports the failure.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper. The short sleep gives the network
            // threads time to deliver their next message.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Presses to talk and says [text] once the recognizer listens; true once all is said. */
    private fun speak(text: String): () -> Boolean = feedSpeech(recognizer, text).also { session.start(0) }

    @Test
    fun spokenTextReachesTheChatAsPartialThenFinalResult() {
        val said = "0123456789abcdef".repeat(400)  // two full 6400-byte frames of PCM
        speak("$said。")
        // The partial transcript is expected to equal the text without its trailing "。".
        until { transcripts.lastOrNull() == said }
        assertEquals(said, transcripts.last())
        // Releasing sends the rest of the audio; the final text is sent with its full stop made ASCII.
        session.commit(said)
        until { finals.isNotEmpty() }
        assertEquals(listOf("$said."), finals.toList())
        // After the final text is delivered, the recognizer must be back in SilentState.
        assertEquals(SilentState, recognizer.recognitionState.value)
    }

    @Test
    fun advancedModeUsesItsEndpointAndKeepsTheTextWhenCorrectionFails() {
        // The voice mode is stored before speaking, so the recognizer reads ADVANCED when it
        // starts.
        runBlocking { core.settings.dataStore.edit { it[SettingsDataStore.VOICE_MODE] = "ADVANCED" } }
        VolcAsrEngine.WS_URL_SMALL = speech.asrUrl
        // The bidirectional URL now points at a dead port, so "hello" can only arrive if advanced
        // mode connects to the small endpoint.
        VolcAsrEngine.WS_URL_BIDIRECTIONAL = "ws://127.0.0.1:1/"
        until(speak("hello"))
        // commit gets empty text. The correction call to the dead LLM port fails, and the expected
        // final is still the recognized "hello".
        session.commit("")
        until { finals.isNotEmpty() }
        assertEquals(listOf("hello"), finals.toList())
    }

    @Test
    fun withoutATokenTheErrorShowsAndClearsAfterTwoSeconds() {
        // The token server now fails, so recognition cannot get a token.
        tokens.outage = "token service down"
        recognizer.start()
        until { recognizer.recognitionState.value is RecognitionError }
        assertEquals(RecognitionError(app.getString(R.string.asr_error_token_unavailable)), recognizer.recognitionState.value)
        // idleFor advances the looper clock by two seconds, which runs the delayed return to
        // SilentState.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(SilentState, recognizer.recognitionState.value)
        // A failed start must not send any text to the chat.
        assertTrue(finals.isEmpty() && transcripts.isEmpty())
    }
}

/** Feeds [text] as PCM to the microphone while [recognizer] listens; the check is true once all of it was read. */
fun feedSpeech(recognizer: VoiceRecognizer, text: String): () -> Boolean {
    // The PCM is built from the text, and read counts how many of its bytes the microphone has
    // handed out so far.
    val pcm = VolcSpeechStandIn.pcm(text)
    var read = 0
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
            // Nothing is consumed while the recognizer is not Active, so audio produced before
            // listening starts or after it stops is not lost.
            if (recognizer.recognitionState.value != ActiveState) return 0
            // Each read is clamped to what is left, and reads return 0 once all is consumed. For
            // example, 12800 bytes read in 6400-byte requests take two reads.
            val n = minOf(size, pcm.size - read)
            System.arraycopy(pcm, read, data, offset, n)
            read += n
            return n
        }
    })
    return { read == pcm.size }
}
