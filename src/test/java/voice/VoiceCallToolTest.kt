/*
 * Tests VoiceCallTool in three constructions through ToolHarness: over a VolcTtsEngine and an
 * ActiveJobHolder for tts_speak, over a context and HttpClient for get_weather, and over a context
 * and ProviderRouter for describe_image. Each test aims the relevant static URLs or stored
 * settings at a local server before building the tool. It closes that server afterwards, through
 * use or finally, even when an assertion fails.
 */
package voice

import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import app.callagent.VolcTtsEngine
import app.callagent.VolcTtsEngine2
import app.calls.data.SettingsDataStore
import app.coroutines.ClientHolder
import app.coroutines.VolcTokenProvider
import app.http.HttpClientSetup
import app.openai.ProviderRouter
import app.tools3.ActiveJobHolder
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import app.tools3.ToolSuccess
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.llm.LlmStubServer
import stub.volc.VolcSpeechStandIn
import stub.volc.VolcTokenStandIn
import stub.weather.WeatherStandIn

/** The three VoiceCallTool kinds as DependencyFactory builds them, through ToolExecutor. */
@RunWith(RobolectricTestRunner::class)
class VoiceCallToolTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun ttsSpeakPlaysTheVoiceAndAStopRequestEndsIt() {
        VolcTokenStandIn().use { tokens ->
            VolcSpeechStandIn().use { speech ->
                VolcTokenProvider.tokenUrl = tokens.tokenUrl
                // These URLs are static, so they are set before the engine is built, and token and
                // speech requests go to the two servers.
                VolcTtsEngine2.ttsUrl = speech.ttsUrl
                val engine = VolcTtsEngine(SettingsDataStore(context), VolcTokenProvider(ClientHolder(HttpClient(OkHttp))))
                val holder = ActiveJobHolder()
                val h = ToolHarness(VoiceCallTool(engine, holder))
                // The count is of characters: 你好 gives 2.
                assertTrue(h.text("tts_speak", """{"text":"你好"}""").startsWith("已朗读 2 字"))
                // The engine's audio buffer holds exactly the PCM the speech server returns for
                // the same text.
                assertArrayEquals(VolcSpeechStandIn.pcm("你好"), engine.audioBuffer.bytes())
                // Text that is only whitespace counts as missing.
                assertEquals("Parameter 'text' is required", (h.run("tts_speak", """{"text":" "}""") as ToolFailure).error)

                // A TTS server that never answers: the stop button's request ends the waiting call.
                ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
                    VolcTtsEngine2.ttsUrl = "ws://127.0.0.1:${silent.localPort}/api/v3/tts/bidirection"
                    var result: Any? = null
                    // Runs on another thread because h.run blocks until the speak call ends.
                    val call = thread { result = h.run("tts_speak", """{"text":"很长的一段话"}""") }
                    // Polls every 10 ms until the tool has registered its job, so the cancel
                    // request is not raised before a job exists.
                    while (holder.activeJob == null) Thread.sleep(10)
                    holder.activeJobCancelRequested.value = true
                    // Waits at most 10 s; on timeout result stays null and the next assertion
                    // fails.
                    call.join(10_000)
                    assertEquals(ToolSuccess("已停止朗读"), result)
                    // After stopping, the job is cleared and the cancel flag reset, so a later
                    // call starts clean.
                    assertNull(holder.activeJob)
                    assertEquals(false, holder.activeJobCancelRequestedFlow.value)
                }
                engine.release()
            }
        }
    }

    @Test
    fun getWeatherForACityOrTheDeviceLocation() {
        WeatherStandIn().use { weather ->
            VoiceCallTool.weatherUrl = weather.baseUrl
            VoiceCallTool.geocodingUrl = weather.baseUrl
            val h = ToolHarness(VoiceCallTool(context, HttpClient(OkHttp)))
            // A forecast line: date, one word, then min~max in °C, each possibly negative or
            // fractional.
            val line = Regex("""\d{4}-\d\d-\d\d \S+ -?[\d.]+~-?[\d.]+°C""")

            val city = h.text("get_weather", """{"city":"北京","days":2}""").lines()
            assertTrue(city[0], city[0].matches(Regex("""北京（中国） 当前：\S+，-?[\d.]+°C，湿度 \d+%，风速 [\d.]+ km/h""")))
            assertEquals(listOf(true, true), city.drop(1).map { line.matches(it) })
            // The server records each forecast query; 北京 geocodes to 39.9, 116.41, and days 2
            // becomes forecast_days 2.
            assertEquals(listOf("39.9", "116.41", "2"), weather.forecasts.last().let { listOf(it["latitude"], it["longitude"], it["forecast_days"]) })

            val lm = context.getSystemService(LocationManager::class.java)
            // Without a city the tool uses the device location, so the GPS provider is enabled and
            // given a last known fix through Robolectric's shadow.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
                latitude = -33.87; longitude = 151.21; time = System.currentTimeMillis()
            })
            assertTrue(h.text("get_weather", "{}").startsWith("当前位置 当前："))
            // The device latitude, -33.87, reaches the forecast query.
            assertEquals("-33.87", weather.forecasts.last()["latitude"])

            assertEquals("未找到城市「亚特兰蒂斯」", (h.run("get_weather", """{"city":"亚特兰蒂斯"}""") as ToolFailure).error)
        }
    }

    @Test
    fun describeImageSendsThePictureToTheLlm() {
        val server = LlmStubServer()
        val base = server.start()
        try {
            // The settings are stored first, so the tool's LLM call goes to the local server with
            // key k and model stub-model.
            runBlocking { SettingsDataStore(context).run { setOpenAiBaseUrl(base); setApiKey("k"); setModelName("stub-model") } }
            val h = ToolHarness(VoiceCallTool(context, ProviderRouter(ClientHolder(HttpClient(OkHttp, HttpClientSetup)))))
            val png = File(context.filesDir, "photo.png")
            // A 40×20 PNG written with the platform encoder.
            png.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

            // The reply is the server's, which here echoes the question after 你说：.
            assertEquals("你说：图里有什么？", h.text("describe_image", """{"image":"${png.path}","question":"图里有什么？"}"""))
            val parts = server.requests.last().toString()
            // The picture travels as a base64 JPEG data URL even though the file is a PNG.
            assertTrue(parts.contains("data:image/jpeg;base64,"))
            // A path with no file gives a failure starting 无法读取图片.
            assertTrue((h.run("describe_image", """{"image":"/no/such.png"}""") as ToolFailure).error.startsWith("无法读取图片"))
        } finally {
            server.stop()
        }
    }
}
