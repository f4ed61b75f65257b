package app.settings

import android.Manifest
import android.os.Looper
import app.coroutines.ClientHolder
import app.coroutines.VolcTokenProvider
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import stub.volc.VolcSpeechStandIn
import stub.volc.VolcTokenStandIn

/** Microphone PCM to text through the token and ASR stand-ins, as DependencyFactory builds the engine. */
@RunWith(RobolectricTestRunner::class)
class VolcAsrEngineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tokens = VolcTokenStandIn()
    private val speech = VolcSpeechStandIn()
    /**
     * Built at construction, before the init block redirects the endpoints. The endpoints are read
     * once recognition begins, not here.
     */
    private val engine = AsrEngineProvider(app, VolcTokenProvider(ClientHolder(HttpClient(OkHttp))))
        .getEngine(RecognitionMode.NORMAL)
    /**
     * A copy-on-write list lets the test take snapshots with toList while listener callbacks keep
     * appending.
     */
    private val events = CopyOnWriteArrayList<Any>()
    /**
     * Each callback stores something different: "ready" as a marker, partials as plain strings,
     * and results and errors as their objects. One ordered list therefore captures both the
     * sequence and the payloads.
     */
    private val listener = object : AsrListener {
        override fun onReady() { events += "ready" }
        override fun onPartial(text: String) { events += text }
        override fun onResult(result: AsrResult) { events += result }
        override fun onError(error: AsrError) { events += error }
    }

    init {
        VolcTokenProvider.tokenUrl = tokens.tokenUrl
        VolcAsrEngine.WS_URL_BIDIRECTIONAL = speech.asrUrl
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After fun stop() {
        engine.reset()
        ShadowAudioRecord.clearSource()
        speech.close()
        tokens.close()
    }

    /** Runs the main looper (the engine's scope) until [done] holds. */
    private fun until(done: () -> Boolean) {
        // Gives up silently after 10 seconds; the assertion that follows then fails on the
        // incomplete event list.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun spokenAudioComesBackAsPartialThenFinalText() {
        val said = "0123456789abcdef".repeat(400)  // 12800 bytes of PCM: two 6400-byte frames
        val pcm = VolcSpeechStandIn.pcm(said)
        // Read offset into pcm, kept across calls so each read continues where the previous one
        // stopped.
        var read = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                if ("ready" !in events) return 0  // the user speaks once the socket is ready
                // Copies at most what the recorder asked for. Once the PCM is used up, n is 0 and
                // reads return nothing.
                val n = minOf(size, pcm.size - read)
                System.arraycopy(pcm, read, data, offset, n)
                read += n
                return n
            }
        })
        engine.beginRecognition(listener)
        // Waits for "ready" plus two partials. Each 6400-byte frame carries 3200 characters of
        // text, so the first partial is the first 3200 characters.
        until { events.size >= 3 }
        // Both frames are partial; the empty last frame (as a stop sends it) makes the text final.
        assertEquals(listOf("ready", said.substring(0, 3200), said), events.toList())
        // An empty frame flagged as last is what turns the accumulated text into a final result.
        engine.sendAudioFrame(true, ByteArray(0))
        until { events.size >= 4 }
        // The final result carries the full text with confidence 1.0.
        assertEquals(AsrResult(said, 1.0f, isFinal = true), events[3])
    }

    @Test
    fun withoutATokenTheSessionReportsARecoverableError() {
        tokens.outage = "token service down"
        engine.beginRecognition(listener)
        until { events.isNotEmpty() }
        // The only event is one error marked recoverable, with code 1 and the token-unavailable
        // string resource, and no "ready" before it.
        assertEquals(listOf(AsrError(1, app.getString(com.lorlarix.osbot.R.string.asr_error_token_unavailable), true)), events.toList())
    }
}
