/*
 * Bundles three unrelated tools into one ToolDefinition2. The public constructor that runs fixes a
 * private kind, and kind picks the name, description, load mode, JSON schema and the branch that
 * execute dispatches to. The untyped dependency is cast back to the VolcTtsEngine, HttpClient or
 * LlmClient that the matching constructor stored, so each branch depends on that pairing. Speaking
 * registers its async job in the shared ActiveJobHolder and watches its cancel-request flow.
 * Weather finds coordinates, either by geocoding or from the last known location, then formats one
 * forecast request. Describing downsamples an image to JPEG and streams one user message to the
 * chat LLM configured in SettingsDataStore.
 */
package voice

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.net.Uri
import android.util.Base64
import app.agent2.LlmSettingsRepository
import app.callagent.VolcTtsEngine
import app.calls.data.SettingsDataStore
import app.openai.LlmClient
import app.tools3.ActiveJobHolder
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import llm.client.ErrorEvent
import llm.client.LlmConfig
import llm.client.TextDeltaEvent

/**
 * Voice and device tools that share one class; the constructor picks [kind]:
 * 0 tts_speak (VolcTtsEngine; its job sits in ActiveJobHolder, so a stop request ends it),
 * 1 get_weather (a city or the phone's last location, weather over HTTP from [weatherUrl]),
 * 2 describe_image (an image on the phone, described by the LLM in the chat settings).
 */
class VoiceCallTool private constructor(
    private val kind: Int,
    private val context: Context?,
    private val dependency: Any,
    private val jobHolder: ActiveJobHolder? = null
) : ToolDefinition2 {

    /**
     * Kind 0 stores no Context. speak never reads it, so the context!! calls are only reached for
     * kinds 1 and 2.
     */
    constructor(volcTtsEngine: VolcTtsEngine, activeJobHolder: ActiveJobHolder) : this(0, null, volcTtsEngine, activeJobHolder)

    /**
     * Kinds 1 and 2 leave jobHolder null. Only speak dereferences it.
     */
    constructor(context: Context, httpClient: HttpClient) : this(1, context, httpClient)

    constructor(context: Context, llmClient: LlmClient) : this(2, context, llmClient)

    override val id: String? = null

    /**
     * Any kind other than 0 or 1 becomes describe_image. The constructors only ever pass 0, 1 or
     * 2.
     */
    override val name: String = when (kind) {
        0 -> "tts_speak"
        1 -> "get_weather"
        else -> "describe_image"
    }

    override val description: String = when (kind) {
        0 -> "用当前选择的 TTS 音色（火山引擎语音合成）把一段文字读出来；朗读时用户可点停止"
        1 -> "查询天气：当前天气与未来几天的预报。不填 city 时用手机最近一次的定位"
        else -> "让大模型查看手机上的一张图片并回答关于它的问题：image 为 list_media_images 返回的 content:// 地址或图片文件的绝对路径"
    }

    override val title: String get() = description
    override val tags: List<String> = emptyList()
    override val isAvailable: Boolean = true
    /**
     * get_weather is the only one of the three loaded by default. The other two load on demand.
     */
    override val loadMode: ToolLoadMode = if (kind == 1) ToolLoadMode.DEFAULT else ToolLoadMode.ON_DEMAND

    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            when (kind) {
                0 -> putJsonObject("text") { put("type", "string"); put("description", "要朗读的文字") }
                1 -> {
                    putJsonObject("city") { put("type", "string"); put("description", "城市名，如 北京（可选）") }
                    putJsonObject("days") { put("type", "integer"); put("description", "预报天数，默认 3，最多 7") }
                }
                else -> {
                    putJsonObject("image") { put("type", "string"); put("description", "content:// 地址或绝对路径") }
                    putJsonObject("question") { put("type", "string"); put("description", "关于图片的问题，默认描述图片内容") }
                }
            }
        }
        // For get_weather the required array stays empty, because city and days are both optional.
        putJsonArray("required") {
            when (kind) {
                0 -> add(JsonPrimitive("text"))
                2 -> add(JsonPrimitive("image"))
            }
        }
    }

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
        return when (kind) {
            // The return inside the argument exits execute itself, so a missing or blank text
            // never reaches speak.
            0 -> speak(arguments.str("text") ?: return ToolFailure("Parameter 'text' is required", false))
            1 -> weather(arguments, context)
            else -> describe(arguments)
        }
    }

    /**
     * Returns null for a key that is absent, JSON null or only whitespace, so blank input is
     * treated as missing. A non-string primitive yields its text, so 5 gives "5".
     */
    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }

    /** Synthesizes and plays [text]; a stop request (activeJobCancelRequested) ends it early. */
    private suspend fun speak(text: String): ToolResult = coroutineScope {
        val tts = dependency as VolcTtsEngine
        val holder = jobHolder!!
        // The reset comes before the watcher starts collecting. If activeJobCancelRequestedFlow
        // still held true, first { it } would return at once and cancel the new job before it
        // played.
        holder.reset()
        val work = async {
            // A synthesis failure comes back from synthesize as a Result, and the async block
            // returns it as a ToolFailure value. It is not thrown, so await simply yields the
            // failure.
            tts.synthesize(text).exceptionOrNull()?.let { return@async ToolFailure("语音合成失败: ${it.message}", false) }
            // play reads the audio buffer that the successful synthesize call just filled, so this
            // must run after it.
            val seconds = play(tts.audioBuffer.bytes(), tts.audioBuffer.sampleRate)
            ToolSuccess("已朗读 ${text.length} 字（约 ${"%.1f".format(seconds)} 秒）")
        }
        holder.activeJob = work
        // The watcher suspends until a stop is requested, then cancels work. That makes
        // work.await() below throw CancellationException.
        val watcher = launch { holder.activeJobCancelRequestedFlow.first { it }; work.cancel() }
        try {
            work.await()
        } catch (e: CancellationException) {
            // ensureActive rethrows if the enclosing coroutine itself was cancelled. Only a cancel
            // that came from the watcher is turned into the stopped-reading success.
            ensureActive()
            ToolSuccess("已停止朗读")
        } finally {
            // coroutineScope waits for all its children before returning. Without this cancel, the
            // watcher's first { it } could keep the tool suspended after playback ended.
            watcher.cancel()
            holder.reset()
        }
    }

    /** Plays 16-bit mono PCM and waits until it has been heard; returns its length in seconds. */
    private suspend fun play(pcm: ByteArray, sampleRate: Int): Double {
        // Empty audio returns at once without building an AudioTrack.
        if (pcm.isEmpty()) return 0.0
        val track = AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            .setAudioFormat(AudioFormat.Builder().setSampleRate(sampleRate).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
            .setBufferSizeInBytes(maxOf(pcm.size, AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)))
            .setTransferMode(AudioTrack.MODE_STATIC)
            .build()
        // 16-bit mono PCM uses 2 bytes per sample. For example, 32000 bytes at 16000 Hz is 16000
        // samples, which is 1.0 s.
        val seconds = pcm.size / 2.0 / sampleRate
        try {
            // In MODE_STATIC the whole clip is written before play. That is why the buffer size
            // above is at least pcm.size, and also at least the minimum size, so that very short
            // clips are accepted.
            track.write(pcm, 0, pcm.size)
            track.play()
            delay((seconds * 1000).toLong())
        } finally {
            track.release()
        }
        return seconds
    }

    private suspend fun weather(args: JsonObject, execution: ExecutionContext): ToolResult {
        val http = dependency as HttpClient
        // Integers are clamped to 1..7 and anything else gives 3. For example, 10 becomes 7, 0
        // becomes 1, and "abc" or an absent value becomes 3.
        val days = args["days"]?.jsonPrimitive?.intOrNull?.coerceIn(1, 7) ?: 3
        val city = args.str("city")
        val lat: Double
        val lon: Double
        val place: String
        try {
            if (city != null) {
                // Only the first geocoding match is used. A body with no results, or an empty
                // results array, ends in the not-found failure.
                val found = Json.parseToJsonElement(http.get("$geocodingUrl/v1/search") {
                    parameter("name", city); parameter("count", 1); parameter("language", "zh")
                }.bodyAsText()).jsonObject["results"]?.jsonArray?.firstOrNull()?.jsonObject
                    ?: return ToolFailure("未找到城市「$city」", false)
                // A result missing latitude, longitude or name throws here. The generic catch
                // below turns that into a failure.
                lat = found["latitude"]!!.jsonPrimitive.double
                lon = found["longitude"]!!.jsonPrimitive.double
                // The place name gets the country in full-width brackets, for example 北京（中国）. If
                // no country is given, the name stands alone.
                place = found["name"]!!.jsonPrimitive.content + (found["country"]?.jsonPrimitive?.contentOrNull?.let { "（$it）" } ?: "")
            } else {
                val permission = Manifest.permission.ACCESS_COARSE_LOCATION
                val pm = execution.permissionManager
                // The permission is requested only when it is not already held. Only when both the
                // check and the request fail does the tool ask for a city instead.
                if (!pm.hasPermission(permission) && !pm.requestPermission(permission)) {
                    return ToolFailure("没有定位权限，请指定 city", false)
                }
                val lm = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Across all enabled providers, the newest cached fix by time wins. No fix from
                // any provider gives the no-location failure.
                val best = lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
                    ?: return ToolFailure("暂无位置信息，请指定 city 或开启定位服务", false)
                lat = best.latitude
                lon = best.longitude
                place = "当前位置"
            }
            val response = http.get("$weatherUrl/v1/forecast") {
                parameter("latitude", lat); parameter("longitude", lon)
                // The field lists here must match the keys read from current and daily below,
                // because those reads use !!.
                parameter("current", "temperature_2m,relative_humidity_2m,weather_code,wind_speed_10m")
                parameter("daily", "weather_code,temperature_2m_max,temperature_2m_min")
                // forecast_days sets the length of every daily array that the loop below walks.
                parameter("timezone", "auto"); parameter("forecast_days", days)
            }
            // A non-2xx status is reported without parsing the body.
            if (!response.status.isSuccess()) return ToolFailure("天气服务错误: ${response.status}", true)
            val body = Json.parseToJsonElement(response.bodyAsText()).jsonObject
            val now = body["current"]!!.jsonObject
            // num returns the raw JSON text of a value, so numbers appear exactly as the service
            // wrote them.
            fun num(o: JsonObject, key: String) = o[key]!!.jsonPrimitive.content
            val daily = body["daily"]!!.jsonObject
            fun col(key: String) = daily[key]!!.jsonArray
            return ToolSuccess(buildString {
                append("$place 当前：${sky(now["weather_code"]!!.jsonPrimitive.int)}，${num(now, "temperature_2m")}°C，")
                append("湿度 ${num(now, "relative_humidity_2m")}%，风速 ${num(now, "wind_speed_10m")} km/h")
                // The daily arrays are parallel: index i of time, weather_code, temperature_2m_min
                // and temperature_2m_max all describe the same day. Each day adds one line in the
                // form "date sky min~max°C".
                col("time").forEachIndexed { i, day ->
                    append("\n${day.jsonPrimitive.content} ${sky(col("weather_code")[i].jsonPrimitive.int)} ")
                    append("${col("temperature_2m_min")[i].jsonPrimitive.content}~${col("temperature_2m_max")[i].jsonPrimitive.content}°C")
                }
            })
        } catch (e: SecurityException) {
            return ToolFailure("没有定位权限: ${e.message}", false)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return ToolFailure("查询天气失败: ${e.message}", true)
        }
    }

    /** WMO weather codes, as the weather service reports them. */
    private fun sky(code: Int) = when (code) {
        // For example, 63 falls in 61..67 and reads as rain, and 96 falls in 95..99 and reads as
        // thunderstorm. A code in no branch, such as 4, is shown as its number.
        0 -> "晴"
        1 -> "大部晴朗"
        2 -> "多云"
        3 -> "阴"
        45, 48 -> "雾"
        in 51..57 -> "毛毛雨"
        in 61..67 -> "雨"
        in 71..77 -> "雪"
        in 80..82 -> "阵雨"
        85, 86 -> "阵雪"
        in 95..99 -> "雷雨"
        else -> "天气代码 $code"
    }

    private suspend fun describe(args: JsonObject): ToolResult {
        val ref = args.str("image") ?: return ToolFailure("Parameter 'image' is required", false)
        val question = args.str("question") ?: "描述这张图片的内容"
        val uri = if (ref.startsWith("/")) Uri.fromFile(File(ref)) else Uri.parse(ref)
        val bytes = try {
            context!!.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            return ToolFailure("无法读取图片: ${e.message}", false)
        } ?: return ToolFailure("无法读取图片: $ref", false)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        // The sample size doubles until the longer side divided by it is at most 1024. For
        // example, 4000 px gives 4000 → 2000 → 1000, so sample is 4. Bytes that are not an image
        // leave the bounds at -1, so the loop does not run and the decode below returns null.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1024) sample *= 2
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return ToolFailure("不是可识别的图片: $ref", false)
        // Re-encoding as JPEG at quality 85 makes the payload match the image/jpeg type declared
        // next, whatever the source format was.
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
        val image = ImageContent(Base64.encodeToString(jpeg, Base64.NO_WRAP), "image/jpeg", bitmap.width, bitmap.height)
        // The request holds a single user message with a fresh random id, and streamChat gets an
        // empty tool list.
        val message = Message(UUID.randomUUID().toString(), MessageRole.USER, question, images = listOf(image))
        val answer = StringBuilder()
        try {
            (dependency as LlmClient).streamChat(listOf(message), emptyList(), chatConfig()).collect { event ->
                if (event is TextDeltaEvent) answer.append(event.text) else if (event is ErrorEvent) throw IllegalStateException(event.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return ToolFailure("图片分析失败: ${e.message}", true)
        }
        // A reply that is empty or only whitespace counts as a failure.
        return if (answer.isBlank()) ToolFailure("模型没有返回内容", true) else ToolSuccess(answer.toString().trim())
    }

    /** The chat's LLM settings, read as LlmSettingsRepository reads them when no built-in model is chosen. */
    private suspend fun chatConfig(): LlmConfig {
        // Each setting is read once with first(), so the config reflects the stored values at the
        // time of the call.
        val settings = SettingsDataStore(context!!)
        val provider = settings.llmProviderSetting.first() ?: LlmSettingsRepository.defaultProvider
        // Only the provider "openai" uses the OpenAI base URL. Every other provider reads the
        // Anthropic base URL.
        val baseUrl = (if (provider == "openai") settings.openAiBaseUrlSetting else settings.anthropicBaseUrlFlow).first()
        return LlmConfig(
            model = settings.modelNameSetting.first().orEmpty(),
            temperature = (settings.temperatureSetting.first() ?: 0.7f).toDouble(),
            baseUrl = baseUrl ?: LlmSettingsRepository.defaultBaseUrl,
            apiKey = settings.apiKeySetting.first(),
            provider = provider
        )
    }

    companion object {
        /** The weather service (forecast /v1/forecast) and its geocoding (/v1/search); settings may point them elsewhere. */
        @Volatile var weatherUrl = "https://api.open-meteo.com"
        @Volatile var geocodingUrl = "https://geocoding-api.open-meteo.com"
    }
}
