/*
 * Points the token and speech URLs at local VolcTokenStandIn and VolcSpeechStandIn servers, then
 * synthesizes through VolcTtsEngine. It covers a normal sentence, empty text that the speech
 * server rejects, and a server that answers every connection with 401. The URLs are static fields
 * set in init, so each test starts at the local servers; the refusing test overwrites ttsUrl for
 * its own run. @After releases the engine before closing both servers.
 */
package app.callagent

import org.robolectric.RuntimeEnvironment
import app.calls.data.SettingsDataStore
import app.coroutines.ClientHolder
import app.coroutines.VolcTokenProvider
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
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
        // The speech URL is set on VolcTtsEngine2, not on VolcTtsEngine.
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
        // The timeout makes a hung synthesis fail the test after 10 s instead of blocking it.
        val result = withTimeout(10_000) { engine.synthesize(text) }
        assertTrue(result.isSuccess)
        // The expected bytes come from VolcSpeechStandIn.pcm for the same text, so the whole text
        // must reach audioBuffer.
        assertArrayEquals(VolcSpeechStandIn.pcm(text), engine.audioBuffer.bytes())
    }

    @Test
    fun aFailedSessionFailsTheCall() = runBlocking {
        val result = withTimeout(10_000) { engine.synthesize("") }
        // The server's JSON error appears word for word in the failure message.
        assertEquals("TTS session failed: {\"error\":\"empty text\"}", result.exceptionOrNull()?.message)
    }

    @Test
    fun aRefusedTokenIsRetriedOnceWithAFreshTokenAndThenFailsTheCall() = runBlocking {
        val refusing = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        val attempts = AtomicInteger()
        thread(isDaemon = true) {
            while (true) {
                // accept throws once the socket is closed below, and that ends the loop.
                val socket = runCatching { refusing.accept() }.getOrNull() ?: break
                attempts.incrementAndGet()
                // One read takes in the handshake request. The reply is a 401 with an empty body,
                // and then the connection closes.
                socket.getInputStream().read(ByteArray(4096))
                socket.getOutputStream().write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n".toByteArray())
                socket.close()
            }
        }
        VolcTtsEngine2.ttsUrl = "ws://127.0.0.1:${refusing.localPort}/api/v3/tts/bidirection"
        val result = withTimeout(10_000) { engine.synthesize("你好") }
        // The pause lets the engine's connection for the next call, and its retry, arrive before
        // the server closes, so the count includes them.
        Thread.sleep(1000)
        refusing.close()
        assertTrue(result.exceptionOrNull()?.message, result.exceptionOrNull()!!.message!!.startsWith("TTS 连接失败"))
        // The call's connection and its one retry, then the connection the engine opens ahead of
        // the next call and its one retry; no more follow.
        assertEquals(4, attempts.get())
    }
}
