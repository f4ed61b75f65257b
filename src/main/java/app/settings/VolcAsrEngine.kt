/*
 * Records 16 kHz mono PCM from the microphone, cuts it into 6400-byte frames, and sends each one
 * GZIP-compressed in a binary packet over an OkHttp WebSocket. JSON replies become partial and
 * final results for an AsrListener. startPreconnect can open the socket early so beginRecognition
 * reuses it; otherwise beginRecognition connects after recording starts. connectWithToken opens
 * sockets under a mutex. started, socket, connectJob and listener are shared across these paths,
 * and finishSession or reset ends a session. Work runs on a Main-dispatcher scope that the owner
 * cancels when it discards the engine.
 */
package app.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import androidx.core.content.ContextCompat
import com.lorlarix.osbot.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString
import app.coroutines.VolcTokenProvider
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPOutputStream
import kotlin.concurrent.thread

/**
 * Streaming ASR engine over a WebSocket.
 *
 * Each binary frame is a 4-byte header (byte 1 holds the message type in its
 * high 4 bits and the flags in its low 4 bits), a 4-byte sequence number when
 * [FLAG_SEQ] is set, a 4-byte big-endian payload size and the payload.
 * Audio payloads are GZIP compressed.
 */
class VolcAsrEngine(
    internal val context: Context,
    private val mode: AsrMode,
    internal val tokenProvider: VolcTokenProvider? = null,
) {

    companion object {
        /**
         * The endpoint is read on every connectWithToken call, so reassigning it affects only
         * later connections.
         */
        @Volatile var WS_URL_BIDIRECTIONAL =
            "wss://openspeech.bytedance.com/api/v3/sauc/bigmodel_async"
        @Volatile var WS_URL_SMALL =
            "wss://openspeech.bytedance.com/api/v3/sauc/bigmodel_nostream"
        const val RESOURCE_ID = "volc.bigasr.sauc.duration"

        // Message Type Specific Flags (Byte 1, low 4 bits)
        const val FLAG_LAST_PACKET: Int = 0b0011  // Signals the final audio frame
        const val FLAG_SEQ: Int = 0b0001          // Indicates sequence number presence

        // Message Types (Byte 1, high 4 bits)
        const val TYPE_AUDIO_ONLY_REQUEST: Int = 0b0010 // Audio-only client packet

        /**
         * Example: type 2, flags 0b0001, sequence 5 and a 100-byte payload give byte 1 = 0x21 and
         * a 112-byte packet (4 header, 4 sequence, 4 size, 100 payload). Without FLAG_SEQ, the
         * packet is 108 bytes.
         */
        internal fun buildPacket(type: Int, flags: Int, payload: ByteArray, sequence: Int = 0): ByteArray {
            val header = byteArrayOf(
                0x11.toByte(),
                ((type shl 4) or flags).toByte(),
                0x11.toByte(),
                0x00.toByte()
            )
            val out = java.io.ByteArrayOutputStream()
            out.write(header)
            if ((flags and FLAG_SEQ) != 0) {
                // ByteBuffer writes big-endian by default, so the sequence and size go out most
                // significant byte first.
                out.write(java.nio.ByteBuffer.allocate(4).putInt(sequence).array())
            }
            out.write(java.nio.ByteBuffer.allocate(4).putInt(payload.size).array())
            out.write(payload)
            return out.toByteArray()
        }

        internal fun gzip(data: ByteArray): ByteArray {
            val out = java.io.ByteArrayOutputStream()
            // use closes the GZIP stream, which writes its trailer before the bytes are read.
            java.util.zip.GZIPOutputStream(out).use { it.write(data) }
            return out.toByteArray()
        }
    }

    val engineName: String = context.getString(R.string.asr_engine_volc)

    val gson = Gson()

    var callback: AsrConfig = AsrConfig()

    // Set when a full recognition session is active
    internal var listener: AsrListener? = null

    @Volatile
    internal var socket: WebSocket? = null
    /**
     * Holds only the job launched by EngineStateTask kind 1, so cancelling it leaves the kind 0
     * and kind 2 tasks running.
     */
    var connectJob: Job? = null
    private val webSocketClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(300, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    internal val recorder = AudioRecorder()
    internal val recording = AtomicBoolean(false)
    /**
     * True from startPreconnect until beginRecognition adopts the preconnect or cancelConnection
     * drops it; while true, a second preconnect is refused.
     */
    val started = AtomicBoolean(false)
    internal val resumed = AtomicBoolean(false)   // true when recognition started on an already open preconnected socket
    private val mutex = Mutex()
    /**
     * Reset to 0 on each connect, so the first frame sent carries sequence 1.
     */
    internal val sequence = AtomicInteger(0)
    internal val pcmBuffer = ByteArrayOutputStream()
    internal val bufferLock = Any()
    /**
     * SupervisorJob keeps one failing task from cancelling its siblings.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Cancels an in-flight preconnect and releases its WebSocket. */
    fun cancelConnection() {
        connectJob?.cancel()
        connectJob = null
        // The socket is only cancelled when a preconnect was marked started. A resumed session has
        // already cleared started, so its socket survives this call.
        if (started.getAndSet(false)) {
            socket?.cancel()
            socket = null
        }
    }

    /**
     * Stops recording and drops the socket and listener, but does not touch started or connectJob;
     * AsrEngineProvider clears those itself.
     */
    fun reset() {
        resumed.set(false)
        recording.set(false)
        recorder.stopRecording()
        socket?.cancel()
        socket = null
        // With no listener, onServerMessage returns early, so replies still arriving are ignored.
        listener = null
    }

    /**
     * Pre-connect: starts a background connection unless one is already
     * in flight or open.
     */
    fun startPreconnect(context: Context, config: AsrConfig) {
        // A second call while connecting or connected does nothing, and its config is ignored.
        if (started.get() || socket != null) {
            return
        }
        this.callback = config
        started.set(true)

        this.scope.launch(block = EngineStateTask(this, 0))

        val job = this.scope.launch(block = EngineStateTask(this, 1))
        this.connectJob = job
    }

    /**
     * Begin recognition: if a preconnected socket is already open, start
     * recording on it. Otherwise, create a fresh connection from scratch.
     */
    fun beginRecognition(sessionListener: AsrListener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The check runs before any state changes, so a denied call leaves the listener,
            // buffer and socket unchanged; code 3 is reported as not recoverable.
            sessionListener.onError(AsrError(3, context.getString(R.string.asr_error_permission), false))
            return
        }
        listener = sessionListener
        resumed.set(false)
        // Drops leftover audio from an earlier session so it is not sent in this one.
        synchronized(bufferLock) {
            pcmBuffer.reset()
        }

        // A started flag with a null socket means the preconnect has not finished yet, so it falls
        // through to a fresh connection.
        if (started.get() && socket != null) {
            // Preconnect already succeeded — drop its job and just start recording.
            connectJob?.cancel()
            connectJob = null
            // Clearing started keeps a later cancelConnection from cancelling this socket.
            started.set(false)
            resumed.set(true)
            startRecording()
            sessionListener.onReady()
            return
        }
        // Cancel any in-flight or partial preconnect.
        cancelConnection()
        // Capture starts at once; frames flushed before a socket exists are dropped by
        // sendAudioFrame.
        startRecording()
        this.scope.launch(block = EngineStateTask(this, 2))
    }

    internal suspend fun connectWithToken(isRetry: Boolean) {
        // The socket check runs inside the lock, so of two concurrent callers only the first opens
        // a socket.
        mutex.withLock {
            if (socket != null) return  // already connected

            // Reset sequence for each new session
            sequence.set(0)

            val token = tokenProvider?.getToken()
            if (token == null) {
                // Before beginRecognition sets a listener, this error reaches no one.
                listener?.onError(
                    AsrError(
                        1,
                        context.getString(R.string.asr_error_token_unavailable),
                        true,
                    )
                )
                return
            }

            val connectId = UUID.randomUUID().toString()

            val url = when (mode) {
                AsrMode.BIDIRECTIONAL -> WS_URL_BIDIRECTIONAL
                AsrMode.STREAMING_INPUT -> WS_URL_SMALL
            }
            val request = Request.Builder()
                .url(url)
                .addHeader("X-Api-App-Key", token.appId)
                .addHeader("X-Api-Access-Key", "Jwt; ${token.jwtToken}")
                .addHeader("X-Api-Resource-Id", RESOURCE_ID)
                .addHeader("X-Api-Connect-Id", connectId)
                .build()

            // socket is set when the connect is requested, before the handshake completes, so
            // frames can be passed to it at once and OkHttp enqueues them.
            socket = webSocketClient.newWebSocket(request, VolcWebSocketListener(this, isRetry))
        }
    }

    private fun startRecording() {
        // Appending and flushing both happen under bufferLock, so the recorder thread does not
        // interleave with the buffer reset in beginRecognition.
        recorder.listener = { pcm ->
            synchronized(bufferLock) {
                pcmBuffer.write(pcm)
                sendAudioChunks()
            }
        }
        recorder.silenceDetector = { sendAudioChunks() }
        // If the recorder is already running, only the callbacks above are replaced.
        if (!recorder.isRecording) {
            // 16 kHz mono 16-bit PCM from the microphone
            val minBufferSize = AudioRecord.getMinBufferSize(
                16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
            )
            // getMinBufferSize returns a negative error value when the format is unsupported or
            // the query fails.
            if (minBufferSize <= 0) {
                Log.e("AudioRecorder", "Invalid buffer size: $minBufferSize")
            } else {
                try {
                    // The record buffer is twice the minimum size; readLoop is given the minimum
                    // itself.
                    val audioRecord = AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize * 2,
                    )
                    recorder.audioRecord = audioRecord
                    if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                        recorder.isRecording = true
                        recorder.level = 0f
                        recorder.lastVoiceTime = 0L
                        recorder.audioRecord?.startRecording()
                        recorder.thread = thread(name = "AudioRecorder") {
                            recorder.readLoop(minBufferSize)
                        }
                    } else {
                        Log.e("AudioRecorder", "AudioRecord init failed")
                    }
                } catch (e: SecurityException) {
                    Log.e("AudioRecorder", "No RECORD_AUDIO permission", e)
                } catch (e: Exception) {
                    Log.e("AudioRecorder", "Failed to start recording", e)
                }
            }
        }
        recording.set(true)
    }

    /**
     * Example: with sequence at 7, a last frame takes 8, gets flags 0b0011 and is sent with -8. A
     * normal frame is sent with 8 and flags 0b0001. FLAG_LAST_PACKET already contains the FLAG_SEQ
     * bit.
     */
    internal fun sendAudioFrame(isLast: Boolean, pcm: ByteArray) {
        // With no socket, the frame is dropped and the sequence does not advance.
        val sock = socket ?: return
        val seq = sequence.incrementAndGet()
        val flags = if (isLast) FLAG_SEQ or FLAG_LAST_PACKET else FLAG_SEQ
        val actualSeq = if (isLast) -seq else seq
        val gzipped = gzip(pcm)
        sock.send(buildPacket(TYPE_AUDIO_ONLY_REQUEST, flags, gzipped, actualSeq).toByteString())
    }

    /**
     * Example: 15000 buffered bytes send two 6400-byte frames and keep 2200 for a later call;
     * fewer than 6400 bytes send nothing.
     */
    internal fun sendAudioChunks() {
        while (true) {
            if (pcmBuffer.size() >= 6400) {
                val chunk = pcmBuffer.toByteArray()
                val inChunk = chunk.copyOf(6400)
                pcmBuffer.reset()
                if (chunk.size > 6400) {
                    // Bytes past the first frame are written back after the reset so none are
                    // lost.
                    pcmBuffer.write(chunk, 6400, chunk.size - 6400)
                }
                this.sendAudioFrame(false, inChunk)
            } else break
        }
    }

    /**
     * A nonzero code ends in error 6. Otherwise result.text goes out as a partial, or, when final,
     * as a result that ends the session.
     */
    internal fun onServerMessage(isLastPacket: Boolean, payload: ByteArray) {
        try {
            val listener = listener ?: return
            val json = JsonParser.parseString(String(payload, Charsets.UTF_8))
            if (json !is JsonObject) return

            // A missing code or a code of 0 counts as success.
            if (json.has("code") && json.get("code").asInt != 0) {
                val code = json.get("code").asInt
                val message = json.get("message")?.asString ?: "Unknown"
                listener.onError(AsrError(6, context.getString(R.string.asr_error_server_code, code, message), false))
                return
            }

            val result = json.getAsJsonObject("result") ?: return
            val text = result.get("text")?.asString ?: ""

            val utterances = result.getAsJsonArray("utterances")
            // Only the first utterance is checked; a missing or empty list counts as not definite.
            val definite = (utterances != null && utterances.size() > 0 &&
                    utterances.first().asJsonObject.get("definite")?.asBoolean == true)
            // Example: a packet that is not the last, with text and definite true, is final, so it
            // goes to onResult and closes the session.
            val isFinal = isLastPacket || definite

            // Empty text on a packet that is not the last produces no callback.
            if (text.isNotEmpty()) {
                val asrResult = AsrResult(text, 1.0f, isFinal = isFinal)
                if (isFinal) {
                    listener.onResult(asrResult)
                    finishSession()
                } else {
                    Log.d("VoiceInputManager", "Partial: $text")
                    listener.onPartial(text)
                }
            } else if (isLastPacket) {
                // The last packet still ends the session when it carries no text, giving an empty
                // result with confidence 0.
                listener.onResult(AsrResult("", 0f, isFinal = true))
                finishSession()
            }
        } catch (e: Exception) {
            // Malformed JSON or wrong field types are only logged.
            Log.e("VolcAsrEngine", "Parse server response failed", e)
        }
    }

    internal fun finishSession() {
        resumed.set(false)
        recorder.stopRecording()
        // 1000 is the WebSocket normal-closure code; listener and started are left as they are.
        socket?.close(1000, "done")
        // Clearing socket lets the next connectWithToken call open a new connection instead of
        // returning early.
        socket = null
    }
}
