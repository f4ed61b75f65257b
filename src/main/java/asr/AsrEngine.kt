/*
 * Streams raw PCM audio to a speech recognition service over an OkHttp WebSocket and turns its
 * JSON results into sentence, partial-transcript and error callbacks on transcriptListener.
 * connect fetches a token and opens the socket. AsrWebSocketListener then sends the session config
 * on open, unpacks binary server frames, passes the decoded JSON to handleResponse, and reconnects
 * on 401 through scope. disconnect drops the socket but leaves the engine usable. release also
 * detaches the listener and cancels scope, after which no reconnect launched there runs.
 */
package asr

import android.util.Log
import app.coroutines.VolcTokenProvider
import com.lorlarix.osbot.tools.nornedex.service.AsrResultHandler
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Streaming ASR engine backed by the Volcengine (ByteDance) bigmodel service.
 *
 * Transcripts and errors are delivered to [transcriptListener].
 */
class AsrEngine(val tokenProvider: VolcTokenProvider) {
    /**
     * Cleared by release. While it is set, a normal socket close is reported as an error in
     * onClosed.
     */
    val active = AtomicBoolean(false)
    /**
     * Set by the listener after the config frame goes out on open, and cleared by disconnect and
     * release.
     */
    val ready = AtomicBoolean(false)
    val gson = Gson()
    /**
     * Reset to 1 on open, where it is written into the config frame as the sequence number.
     * sendAudio increments it once per audio frame.
     */
    val audioSeq = AtomicInteger(0)
    val sentenceCount = AtomicInteger(0)
    /** The caller's PCM not yet sent, guarded by [lock]; the service's capture loop fills it. */
    val buffer = ByteArrayOutputStream()
    val lock = Any()

    // ── State ──
    @Volatile private var lastText: String? = null

    /**
     * SupervisorJob keeps one failed launch from cancelling the whole scope. The listener launches
     * its 401 reconnects here.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Listener for ASR transcript and error events. */
    var transcriptListener: AsrResultHandler? = null

    /** HTTP client used to open the ASR WebSocket. */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(300, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    @Volatile var webSocket: WebSocket? = null
    val retryCount = AtomicInteger(0)

    /**
     * Without a token, the error is reported and no socket is opened. Each attempt sends a fresh
     * random connect id. The socket opens asynchronously, and the listener sends the config from
     * onOpen.
     */
    suspend fun connect() {
        val token = tokenProvider.getToken() ?: run {
            transcriptListener?.onAsrError("无法获取语音识别 Token")
            return
        }

        val connectId = UUID.randomUUID().toString()
        val request = Request.Builder()
            .url(wsUrl)
            .header("X-Api-App-Key", token.appId)
            .header("X-Api-Access-Key", "Jwt; ${token.jwtToken}")
            .header("X-Api-Resource-Id", "volc.bigasr.sauc.duration")
            .header("X-Api-Connect-Id", connectId)
            .build()

        webSocket = httpClient.newWebSocket(request, AsrWebSocketListener(this))
    }

    /**
     * Returns silently while there is no socket. ByteBuffer writes the length big-endian, so 3200
     * bytes of PCM produce a 3208-byte frame whose length bytes are 00 00 0C 80.
     */
    fun sendAudio(pcm: ByteArray) {
        val ws = webSocket ?: return
        audioSeq.incrementAndGet()

        // Audio frame header, followed by the payload size and raw PCM
        val header = byteArrayOf(0x11, 0x20.toByte(), 0x10.toByte(), 0x00)
        val frame = ByteArrayOutputStream()
        frame.write(header)
        frame.write(ByteBuffer.allocate(4).putInt(pcm.size).array())
        frame.write(pcm)

        ws.send(frame.toByteArray().toByteString())
    }

    /**
     * The socket is read into a local and the field is nulled before cancel, so later sendAudio
     * calls return early instead of writing to a cancelled socket.
     */
    fun disconnect() {
        ready.set(false)
        val ws = webSocket
        webSocket = null
        ws?.cancel()
    }

    /**
     * Later definite utterances overwrite earlier ones, so for A definite, B definite and C not
     * definite, the sentence is B. A sentence is reported only when it differs from lastText, so
     * the same final sentence repeated in later responses fires once. With no definite text, the
     * full text goes out as a partial transcript. Any parse error is logged and swallowed.
     */
    fun handleResponse(isLast: Boolean, rawJson: ByteArray) {
        try {
            val listener = transcriptListener ?: return
            val parsed = JsonParser.parseString(String(rawJson, Charsets.UTF_8))
            if (parsed !is JsonObject) return
            val jsonObj = parsed.asJsonObject

            // A non-zero code stops processing at this point, so the result in that response is
            // never read and isLast is not acted on.
            if (jsonObj.has("code") && jsonObj.get("code").asInt != 0) {
                val code = jsonObj.get("code").asInt
                val msg = jsonObj.get("message")?.asString
                listener.onAsrError("ASR 服务错误 ($code): ${msg ?: "Unknown"}")
                return
            }

            val result = jsonObj.getAsJsonObject("result") ?: return
            val fullText = result.get("text")?.asString ?: ""
            val utterances = result.getAsJsonArray("utterances")
            var newSentence: String? = null

            // Detect sentence completion: keep the text of the last definite utterance
            if (utterances != null && utterances.size() > 0) {
                for (i in 0 until utterances.size()) {
                    val utter = utterances[i].asJsonObject
                    val isDefinite = utter.get("definite")?.asBoolean ?: false
                    if (isDefinite) {
                        newSentence = utter.get("text")?.asString
                    }
                }
            }

            if (!newSentence.isNullOrEmpty()) {
                if (newSentence != lastText) {
                    lastText = newSentence
                    sentenceCount.getAndIncrement()
                    listener.onSentenceReceived(newSentence)
                    Log.i(TAG, "断句 #${sentenceCount.get()}:「$newSentence」")
                }
            } else if (fullText.isNotEmpty()) {
                listener.onPartialTranscript(fullText)
            }

            // The final response closes the socket only after its text has been delivered.
            if (isLast) {
                Log.i("OsbotInCallService", "🏁 ASR 结束")
                disconnect()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Parse server response failed", e)
        }
    }

    /**
     * Unlike disconnect, this also detaches the listener and cancels scope, so any pending or
     * later reconnect launched in scope will not run.
     */
    fun release() {
        active.set(false)
        ready.set(false)
        val ws = webSocket
        ws?.cancel()
        webSocket = null
        transcriptListener = null
        scope.cancel()
    }

    companion object {
        private const val TAG = "CallAsrEngine"

        /** The streaming ASR endpoint; a setting may point it elsewhere. */
        @Volatile var wsUrl = "wss://openspeech.bytedance.com/api/v3/sauc/bigmodel"

        // Volcengine binary protocol message types and gzip compression flag
        const val SERVER_FULL_RESPONSE = 0x09
        /**
         * This value and SERVER_FULL_RESPONSE are matched against the high nibble of a server
         * frame's second byte. COMPRESS_GZIP is matched against the low nibble of its third byte.
         */
        const val SERVER_ERROR_RESPONSE = 0x0F
        const val COMPRESS_GZIP = 0x01
    }
}
