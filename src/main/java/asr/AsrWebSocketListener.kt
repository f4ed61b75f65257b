/*
 * Drives one WebSocket session for AsrEngine. On open it sends a gzipped JSON config frame and
 * marks the engine ready. It then unpacks each binary server frame, routing full responses to
 * AsrEngine.handleResponse and error frames to the listener's onAsrError. An HTTP 401 failure
 * clears the cached token and reconnects through the engine's scope, up to three times. Other
 * failures and closes are reported and end in AsrEngine.disconnect, and every piece of state read
 * or reset here lives on the engine.
 */
package asr

import android.util.Log
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

private const val TAG = "CallAsrEngine"

/**
 * Handles volcengine bigmodel streaming WebSocket callbacks.
 */
class AsrWebSocketListener(private val engine: AsrEngine) : WebSocketListener() {

    /**
     * Resets the per-session counters before anything is sent, so the config frame carries
     * sequence 1 and sentence numbering restarts. lastText is not reset here.
     */
    override fun onOpen(webSocket: WebSocket, response: Response) {
        engine.audioSeq.set(1)
        engine.sentenceCount.set(0)

        val config = JsonObject().apply {
            add("user", JsonObject().apply { addProperty("uid", "osbot_${System.currentTimeMillis()}") })
            add("audio", JsonObject().apply {
                addProperty("format", "pcm")
                addProperty("sample_rate", 16000)
                addProperty("bits", 16)
                addProperty("channel", 1)
            })
            add("request", JsonObject().apply {
                addProperty("model_name", "bigmodel")
                addProperty("enable_itn", true)
                addProperty("enable_punc", true)
                addProperty("enable_ddc", false)
                addProperty("show_utterances", true)
                addProperty("enable_accelerate_text", true)
                addProperty("accelerate_score", 10)
                addProperty("enable_nonstream", true)
                addProperty("end_window_size", 800)
            })
        }

        val configJson = engine.gson.toJson(config)
        // use closes the gzip stream, which writes the gzip trailer before toByteArray reads the
        // bytes. Reading the bytes earlier would give truncated gzip data.
        val compressedConfig = configJson.toByteArray(Charsets.UTF_8).let { raw ->
            val byteStream = ByteArrayOutputStream()
            GZIPOutputStream(byteStream).use { it.write(raw) }
            byteStream.toByteArray()
        }

        // Request header, followed by the sequence number, payload size and gzipped JSON
        engine.webSocket?.let { ws ->
            val header = byteArrayOf(0x11, 0x11, 0x11, 0x00)
            // The frame goes through engine.webSocket rather than the callback's parameter, so it
            // is skipped if that field is still null at this point.
            val frame = ByteArrayOutputStream()
            frame.write(header)
            // Sequence 1 is written as the big-endian bytes 00 00 00 01.
            frame.write(ByteBuffer.allocate(4).putInt(engine.audioSeq.get()).array())
            frame.write(ByteBuffer.allocate(4).putInt(compressedConfig.size).array())
            frame.write(compressedConfig)
            ws.send(frame.toByteArray().toByteString())
        }

        engine.ready.set(true)
        // The listener is checked only to gate the log line; nothing is called on it.
        engine.transcriptListener?.let {
            Log.i("OsbotInCallService", "🎧 ASR ready")
        }
    }

    /**
     * Frames shorter than 4 bytes, and frames arriving while no listener is set, are dropped.
     */
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        val data = bytes.toByteArray()
        try {
            if (data.size < 4) return
            val listener = engine.transcriptListener ?: return
            val byte0 = data[0].toInt()
            val byte1 = data[1].toInt()
            val byte2 = data[2].toInt()
            // The header length is the low nibble of byte 0 times 4, so a nibble of 2 gives 8
            // bytes. The message type is the high nibble of byte 1, and the compression is the low
            // nibble of byte 2.
            val headerSizeUnits = byte0 and 0x0F
            val messageType = (byte1 shr 4) and 0x0F
            val compression = byte2 and 0x0F

            val headerOffset = headerSizeUnits * 4
            val afterHeader = data.copyOfRange(headerOffset, data.size)
            // Strip the 4-byte sequence field when flag bit 0 or bit 1 is set
            val hasSeq = ((byte1 and 0x01) != 0) || ((byte1 and 0x02) != 0)
            if (hasSeq && afterHeader.size < 4) return
            val payloadStart = if (hasSeq) 4 else 0
            val payload = if (payloadStart > 0) afterHeader.copyOfRange(payloadStart, afterHeader.size) else afterHeader

            // For example, a byte 1 of 0x93 gives type 9, a sequence field to strip, and isLast
            // true.
            val isLast = (byte1 and 0x02) != 0

            if (messageType == AsrEngine.SERVER_FULL_RESPONSE) {
                if (payload.size < 4) return
                // The first 4 payload bytes are skipped. The rest is gunzipped only when the
                // compression equals COMPRESS_GZIP and the body is non-empty, and an empty result
                // is not passed on.
                val bodyOffset = 4
                val body = payload.copyOfRange(bodyOffset, payload.size)
                val rawJson = if (compression == AsrEngine.COMPRESS_GZIP && body.isNotEmpty()) {
                    GZIPInputStream(body.inputStream()).use { it.readBytes() }
                } else body

                if (rawJson.isNotEmpty()) {
                    engine.handleResponse(isLast, rawJson)
                }
            } else if (messageType == AsrEngine.SERVER_ERROR_RESPONSE) {
                if (payload.size < 8) return
                // Bytes 0 to 3 hold a big-endian error code and bytes 4 to 7 are skipped. The rest
                // is decoded like a full response and shown as text.
                val errorCode = ByteBuffer.wrap(payload, 0, 4).int
                val errorBody = payload.copyOfRange(8, payload.size)
                val rawJson = if (compression == AsrEngine.COMPRESS_GZIP && errorBody.isNotEmpty()) {
                    GZIPInputStream(errorBody.inputStream()).use { it.readBytes() }
                } else errorBody
                listener.onAsrError("ASR 服务错误 ($errorCode): ${if (rawJson.isNotEmpty()) String(rawJson, Charsets.UTF_8) else "Unknown"}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Parse binary response failed", e)
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // On 401, clear the cached token and reconnect, at most three times
        if (response?.code == 401) {
            // getAndIncrement returns 0, 1 and 2 for the first three 401s, so those reconnect and
            // the log shows 1/3 to 3/3. A fourth 401 falls through to the generic failure message.
            val retries = engine.retryCount.getAndIncrement()
            if (retries < 3) {
                Log.w(TAG, "ASR WebSocket 401, retry ${engine.retryCount.get()}/3")
                engine.tokenProvider.cachedToken = null
                Log.d("VolcTokenProvider", "Token cache cleared")
                // The reconnect is launched on the engine's scope because connect suspends while
                // fetching a new token. The failed socket is not disconnected on this path.
                engine.scope.launch { engine.connect() }
                return
            }
        }

        val errMsg = when {
            response?.code == 403 -> "ASR 认证失败"
            response?.code == 429 -> "ASR 请求过于频繁"
            else -> "ASR 连接失败: ${t.message ?: ""}"
        }
        // The error is reported before disconnect, which then clears ready and the socket
        // reference.
        engine.transcriptListener?.onAsrError(errMsg)
        engine.disconnect()
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        // A close counts as an error only while engine.active is set, but the engine disconnects
        // either way.
        if (engine.active.get()) {
            engine.transcriptListener?.onAsrError("ASR 连接断开")
        }
        engine.disconnect()
    }
}
