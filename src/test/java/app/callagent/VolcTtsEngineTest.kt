package app.callagent

import org.robolectric.RuntimeEnvironment
import app.calls.data.SettingsDataStore
import app.coroutines.ClientHolder
import app.coroutines.VolcTokenProvider
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.volc.VolcSpeechStandIn
import stub.volc.VolcTokenStandIn

/** Text to PCM through the token and speech stand-ins, as DependencyFactory builds the engine. */
@RunWith(RobolectricTestRunner::class)
class VolcTtsEngineTest {
    private val tokens = VolcTokenStandIn()
    private val speech = VolcSpeechStandIn()
    private val engine = VolcTtsEngine(
        SettingsDataStore(RuntimeEnvironment.getApplication()),
        VolcTokenProvider(ClientHolder(HttpClient(OkHttp))),
    )

    init {
        VolcTokenProvider.tokenUrl = tokens.tokenUrl
        VolcTtsEngine2.ttsUrl = speech.ttsUrl
    }

    @After fun stop() {
        engine.release()
        speech.close()
        tokens.close()
    }

    @Test
    fun synthesizeHandsTheAnsweredAudioToTheBuffer() = runBlocking {
        val text = "你好，今天天气很好。Let's go!"
        val result = withTimeout(10_000) { engine.synthesize(text) }
        assertTrue(result.isSuccess)
        assertArrayEquals(VolcSpeechStandIn.pcm(text), engine.audioBuffer.bytes())
    }

    @Test
    fun aFailedSessionFailsTheCall() = runBlocking {
        val result = withTimeout(10_000) { engine.synthesize("") }
        assertEquals("TTS session failed: {\"error\":\"empty text\"}", result.exceptionOrNull()?.message)
    }
}
