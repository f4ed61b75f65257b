/*
 * Stand-in for the Volcengine bidirectional TTS WebSocket (.../api/v3/tts/bidirection), on
 * loopback. It speaks the binary frame protocol of app/callagent's codec: StartConnection (1)
 * answers ConnectionStarted (50) with the X-Api-Connect-Id header, StartSession (100) answers
 * SessionStarted (150), a TaskRequest (200) answers audio frames (type 11) computed from the text
 * (one 16-bit little-endian PCM sample per UTF-8 byte, (b - 128) * 256) and then SessionFinished
 * (152); an empty text answers SessionFailed (153). FinishConnection (2) answers 52.
 * The app reaches it through VolcTtsEngine2.ttsUrl.
 * On [asrUrl] it also stands in for the streaming ASR WebSocket (.../api/v3/sauc/bigmodel_async):
 * client frames carry a 4-byte header (type << 4 | flags in byte 1), a sequence when flag bit 0 is
 * set, a size and a payload gzipped when byte 2's low nibble is 1. The full request (type 1) must
 * describe 16 kHz pcm (`rate` or `sample_rate`), else it answers an error frame (type 15, code
 * 45000001). Each audio frame (type 2) that is not all zero samples (a silent line) answers a result frame (type 9) whose text is the transcript
 * of the utterance's audio so far: the inverse of [pcm] (each 16-bit little-endian sample s gives
 * the byte s / 256 + 128, read as UTF-8); the last audio frame (flags 3) gets the last-packet flag
 * and a definite utterance. When the request sets `end_window_size` (ms), that long without audio
 * also ends the utterance: a result with a definite utterance follows and the next audio starts a
 * new one.
 */
package stub.volc

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.Base64
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class VolcSpeechStandIn : AutoCloseable {
    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { serve(socket) }; socket.close() }
            }
        }
    }

    val ttsUrl: String get() = "ws://127.0.0.1:${server.localPort}/api/v3/tts/bidirection"
    val asrUrl: String get() = "ws://127.0.0.1:${server.localPort}/api/v3/sauc/bigmodel_async"

    override fun close() = server.close()

    /** RFC 6455 upgrade, then one handler per binary message until a close frame or EOF. */
    private fun serve(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        val out = socket.getOutputStream()
        val headers = HashMap<String, String>()
        var path = ""
        while (true) {
            val line = readLine(input)
            if (line.isEmpty()) break
            if (path.isEmpty()) path = line.split(" ")[1]
            else line.split(":", limit = 2).let { headers[it[0].trim().lowercase()] = it[1].trim() }
        }
        val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
            .digest((headers["sec-websocket-key"] + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
            "Sec-WebSocket-Accept: $accept\r\n\r\n").toByteArray())
        val onMessage: (ByteArray) -> Unit = if (path.contains("/sauc/")) AsrSession { send(out, it) }::onMessage
            else TtsSession(headers["x-api-connect-id"]) { send(out, it) }::onMessage
        while (true) {
            val b0 = input.readUnsignedByte()
            val b1 = input.readUnsignedByte()
            var len = (b1 and 0x7F).toLong()
            if (len == 126L) len = input.readUnsignedShort().toLong() else if (len == 127L) len = input.readLong()
            val mask = ByteArray(4).also { if (b1 and 0x80 != 0) input.readFully(it) }
            val data = ByteArray(len.toInt()).also { input.readFully(it) }
            if (b1 and 0x80 != 0) for (i in data.indices) data[i] = (data[i].toInt() xor mask[i % 4].toInt()).toByte()
            when (b0 and 0x0F) {
                8 -> { synchronized(out) { out.write(byteArrayOf(0x88.toByte(), 0)) }; return }
                2 -> onMessage(data)
            }
        }
    }

    private fun readLine(input: DataInputStream): String {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0 || c == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(c.toChar())
        }
    }

    private fun send(out: OutputStream, data: ByteArray) = synchronized(out) {
        out.write(0x82)
        when {
            data.size < 126 -> out.write(data.size)
            data.size < 65536 -> { out.write(126); out.write(data.size shr 8); out.write(data.size and 0xFF) }
            else -> { out.write(127); out.write(ByteBuffer.allocate(8).putLong(data.size.toLong()).array()) }
        }
        out.write(data)
        out.flush()
    }

    private class TtsSession(val connectId: String?, val send: (ByteArray) -> Unit) {
        fun onMessage(bytes: ByteArray) {
            val buf = ByteBuffer.wrap(bytes)
            buf.position(4)
            val event = buf.int
            var id: String? = null
            var payload = ByteArray(0)
            if (event != 1 && buf.remaining() >= 4) id = String(ByteArray(buf.int).also { buf.get(it) })
            if (buf.remaining() >= 4) payload = ByteArray(buf.int).also { buf.get(it) }
            when (event) {
                1 -> send(frame(9, 50, connectId, ByteArray(0)))
                2 -> send(frame(9, 52, connectId, ByteArray(0)))
                100 -> send(frame(9, 150, id, "{}".toByteArray()))
                200 -> {
                    val params = Json.parseToJsonElement(String(payload)).jsonObject["req_params"]!!.jsonObject
                    val text = params["text"]?.jsonPrimitive?.content.orEmpty()
                    if (text.isEmpty()) {
                        send(frame(9, 153, id, """{"error":"empty text"}""".toByteArray()))
                        return
                    }
                    pcm(text).toList().chunked(320).forEach {
                        send(frame(11, 352, id, it.toByteArray()))
                    }
                    send(frame(9, 152, id, "{}".toByteArray()))
                }
            }
        }
    }

    private class AsrSession(val send: (ByteArray) -> Unit) {
        private val audio = ByteArrayOutputStream()
        private var endWindow = 0L
        private var endTimer: TimerTask? = null
        private val timer by lazy { Timer(true) }

        fun onMessage(bytes: ByteArray) = synchronized(this) {
            val type = (bytes[1].toInt() shr 4) and 0x0F
            val flags = bytes[1].toInt() and 0x0F
            val buf = ByteBuffer.wrap(bytes).position((bytes[0].toInt() and 0x0F) * 4) as ByteBuffer
            val seq = if (flags and 1 != 0) buf.int else 0
            val body = ByteArray(buf.int).also { buf.get(it) }
            val data = if (bytes[2].toInt() and 0x0F == 1) GZIPInputStream(body.inputStream()).use { it.readBytes() } else body
            when (type) {
                1 -> {
                    val request = Json.parseToJsonElement(String(data)).jsonObject
                    val a = request["audio"]?.jsonObject
                    endWindow = request["request"]?.jsonObject?.get("end_window_size")?.jsonPrimitive?.long ?: 0L
                    if (a?.get("format")?.jsonPrimitive?.content != "pcm" || (a["rate"] ?: a["sample_rate"])?.jsonPrimitive?.int != 16000) {
                        val msg = "unsupported audio".toByteArray()
                        send(ByteBuffer.allocate(12 + msg.size).put(0x11).put(0xF0.toByte()).put(0x10).put(0)
                            .putInt(45000001).putInt(msg.size).put(msg).array())
                    }
                }
                // A frame of zero samples is a silent line: nothing is heard in it.
                2 -> if (flags and 2 != 0 || data.any { it != 0.toByte() }) {
                    audio.write(data)
                    val last = flags and 2 != 0
                    answer(seq, last)
                    endTimer?.cancel()
                    if (!last && endWindow > 0 && data.isNotEmpty()) {
                        endTimer = timer.schedule(endWindow) {
                            synchronized(this@AsrSession) { answer(seq, true, last = false); audio.reset() }
                        }
                    }
                }
            }
        }

        private fun answer(seq: Int, definite: Boolean, last: Boolean = definite) {
            val text = transcript(audio.toByteArray())
            val json = buildJsonObject {
                putJsonObject("result") {
                    put("text", text)
                    putJsonArray("utterances") { addJsonObject { put("text", text); put("definite", definite) } }
                }
            }
            val gz = ByteArrayOutputStream().also { o -> GZIPOutputStream(o).use { it.write(json.toString().toByteArray()) } }.toByteArray()
            send(ByteBuffer.allocate(12 + gz.size).put(0x11).put((0x90 or if (last) 3 else 1).toByte()).put(0x11).put(0)
                .putInt(seq).putInt(gz.size).put(gz).array())
        }
    }

    companion object {
        /** The text this server hears in [pcm]: the inverse of [pcm] (text). */
        fun transcript(pcm: ByteArray): String =
            String(ByteArray(pcm.size / 2) { (pcm[2 * it + 1] + 128).toByte() })

        /** The PCM this server answers for [text]. */
        fun pcm(text: String): ByteArray {
            val out = ByteArrayOutputStream()
            for (b in text.toByteArray()) {
                val s = ((b.toInt() and 0xFF) - 128) * 256
                out.write(s and 0xFF)
                out.write((s shr 8) and 0xFF)
            }
            return out.toByteArray()
        }

        /** Header 0x11, type<<4 | 4 (event), JSON, no compression; then event, id, payload. */
        fun frame(type: Int, event: Int, id: String?, payload: ByteArray): ByteArray {
            val idBytes = id?.toByteArray() ?: ByteArray(0)
            val b = ByteBuffer.allocate(16 + idBytes.size + payload.size)
            b.put(0x11).put(((type shl 4) or 4).toByte()).put(0x10).put(0)
            b.putInt(event).putInt(idBytes.size).put(idBytes).putInt(payload.size).put(payload)
            return b.array()
        }
    }
}
