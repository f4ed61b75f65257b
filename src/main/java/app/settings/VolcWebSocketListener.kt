/*
 * Handles one WebSocket connection of a VolcAsrEngine, either a first connection or a retry as
 * isRetry says. onOpen sends a gzip-compressed init packet, marks the engine resumed, drains
 * queued audio and reports ready. onMessage decodes each binary frame header and routes error
 * frames to the listener and result frames to engine.onServerMessage. A 401 on a first connection
 * clears the cached token and opens one retry; other failures and closes report to the listener
 * and reset the engine. State is shared with the engine: socket, started, recording, sequence, and
 * pcmBuffer under bufferLock.
 */
package app.settings

import android.util.Log
import com.lorlarix.osbot.R
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.util.zip.GZIPInputStream

/**
 * A retry connection flushes buffered audio and calls onReady like the first one. A failed retry
 * reports an error and does not reconnect.
 */
internal class VolcWebSocketListener(
    private val engine: VolcAsrEngine,
    private val isRetry: Boolean,
) : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        // The init packet takes the next number from the engine's shared sequence counter.
        val seq = engine.sequence.incrementAndGet()

        // Build init JSON manually
        val user = JsonObject().apply {
            addProperty("uid", "osbot_${System.currentTimeMillis()}")
        }
        val audio = JsonObject().apply {
            addProperty("format", "pcm")
            addProperty("rate", 16000)
            addProperty("bits", 16)
            addProperty("channel", 1)
        }
        val request = JsonObject().apply {
            addProperty("model_name", "bigmodel")
            addProperty("enable_itn", true)
            addProperty("enable_punc", true)
            addProperty("enable_ddc", false)
            addProperty("show_utterances", true)
            addProperty("enable_accelerate_text", true)
            addProperty("accelerate_score", 10)
        }
        val initJson = JsonObject().apply {
            add("user", user)
            add("audio", audio)
            add("request", request)
        }
        // The JSON is UTF-8 encoded and gzipped before buildPacket wraps it with the sequence
        // number; with socket already null, nothing is sent.
        val initPayload = VolcAsrEngine.gzip(engine.gson.toJson(initJson).toByteArray(Charsets.UTF_8))
        engine.socket?.send(VolcAsrEngine.buildPacket(1, 1, initPayload, seq).toByteString())

        run {
            // resumed is set before the drain, which copies and resets pcmBuffer while holding
            // bufferLock, the same lock stop() takes, so the two never drain the buffer at the
            // same time.
            engine.resumed.set(true)
            synchronized(engine.bufferLock) {
                engine.sendAudioChunks()
                if (engine.pcmBuffer.size() > 0) {
                    val chunk = engine.pcmBuffer.toByteArray()
                    engine.sendAudioFrame(false, chunk)
                    engine.pcmBuffer.reset()
                }
            }
            engine.listener?.onReady()
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        val data = bytes.toByteArray()
        try {
            if (data.size < 4) return
            val ln = engine.listener ?: return

            val header0 = data[0]
            val header1 = data[1]
            val serialization = data[2]
            // The low nibble of byte 0 times 4 is the header length, the high nibble of byte 1 is
            // the type, bit 0 of byte 1 means a 4-byte field to skip, bit 1 marks a full packet,
            // and a byte-2 low nibble of 1 means gzip. Example: bytes 11 93 11 give a 4-byte
            // header, type 9, a skipped field, a full packet and a gzip payload.
            val headerSize = (header0.toInt() and 0x0F) * 4
            var msgType = (header1.toInt() and 0xFF) shr 4 and 0x0F
            val serialNibble = serialization.toInt() and 0x0F

            var pos = headerSize
            var payload = data.copyOfRange(pos, data.size)

            val flags = header1.toInt() and 0x01
            if (flags != 0) {
                if (payload.size < 4) return
                payload = payload.copyOfRange(4, payload.size)
            }

            val isFullPacket = (header1.toInt() and 0x02) != 0

            // Type 0x0F: the first 4 payload bytes are a big-endian error code, the next 4 are
            // skipped, and the rest, gunzipped if flagged, is the message, or "Unknown" when
            // empty.
            if (msgType == 0x0F.toInt()) {
                if (payload.size < 8) return
                val code = ByteBuffer.wrap(payload, 0, 4).int
                var errPayload = payload.copyOfRange(8, payload.size)
                if (serialNibble == 0x01 && errPayload.isNotEmpty()) {
                    errPayload = GZIPInputStream(ByteArrayInputStream(errPayload)).use { it.readBytes() }
                }
                val errMsg = if (errPayload.isEmpty()) "Unknown" else String(errPayload, Charsets.UTF_8)
                ln.onError(AsrError(6, engine.context.getString(R.string.asr_error_server_code, code, errMsg), false))
                return
            }

            // Type 0x09: a 4-byte prefix is dropped, and the rest, gunzipped if flagged, goes to
            // the engine; other types and empty payloads are ignored.
            if (msgType == 0x09.toInt()) {
                if (payload.size < 4) return
                payload = payload.copyOfRange(4, payload.size)
                if (serialNibble == 0x01 && payload.isNotEmpty()) {
                    payload = GZIPInputStream(ByteArrayInputStream(payload)).use { it.readBytes() }
                }
                if (payload.isEmpty()) return
                engine.onServerMessage(isFullPacket, payload)
            }
        } catch (e: Exception) {
            // A malformed frame, such as a bad gzip stream, is logged and dropped without
            // notifying the listener.
            Log.e("VolcAsrEngine", "Parse binary response failed", e)
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // 401：清除 token 缓存并重连
        if (response?.code == 401 && !isRetry) {
            Log.w("VolcAsrEngine", "ASR WebSocket 401, clearing token cache and retrying")
            engine.tokenProvider?.let { provider ->
                provider.cachedToken = null
                Log.d("VolcTokenProvider", "Token cache cleared")
            }
            // The retry runs on the engine's scope, and this returns before any report, so a
            // first-connection 401 never reaches the listener.
            engine.scope.launch { reconnectAfterAuthFailure(engine, isRetry) }
            return
        }

        val ln = engine.listener
        // Any case other than 403 and 429, including a 401 on the retry connection, uses the
        // generic text with the throwable's message, or an empty string.
        val errMsg = when {
            response?.code == 403 -> engine.context.getString(R.string.asr_error_auth_failed)
            response?.code == 429 -> engine.context.getString(R.string.asr_error_too_many_requests)
            else -> engine.context.getString(R.string.asr_error_connection_failed, t.message ?: "")
        }
        // A failed retry is reported to the listener, and only started and socket are reset.
        if (isRetry) {
            ln?.onError(AsrError(1, errMsg, true))
            engine.started.set(false)
            engine.socket = null
            // 重试也失败，不再重连
        } else {
            ln?.onError(AsrError(1, errMsg, true))
            engine.finishSession()
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        val ln = engine.listener
        if (isRetry) {
            engine.started.set(false)
            engine.socket = null
            // 重试连接关闭，不自动重连
        } else {
            // A close while recording is still set is reported as a disconnection; after stop()
            // has cleared recording, the session finishes without a report.
            if (engine.recording.get() && ln != null) {
                ln.onError(AsrError(1, engine.context.getString(R.string.asr_error_disconnected), true))
            }
            engine.finishSession()
        }
    }
}

/** After a 401 the failed socket is dropped and one retry connection is opened with a fresh token. */
private suspend fun reconnectAfterAuthFailure(engine: VolcAsrEngine, isRetry: Boolean) {
    // A retry connection never starts another retry; the stale socket is cleared before connecting
    // again.
    if (isRetry) return
    engine.socket = null
    engine.connectWithToken(isRetry = true)
}
