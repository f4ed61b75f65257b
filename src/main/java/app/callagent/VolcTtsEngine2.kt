/*
 * Drives text-to-speech over one WebSocket. speak opens a connection when none is confirmed open,
 * then sends a StartSession frame (event 100) and, 50 ms later, a TaskRequest frame (event 200)
 * carrying the text. handleResponse and handleError track connectionOpen through events 50 and 52.
 * They end the session on 152, on 153 or on an error by calling the stored callback and then
 * resetSession. resetSession closes the socket and starts a new openConnection in job, which the
 * next speak joins before checking connectionOpen. webSocket, sessionId, callback and the two
 * flags are read and written from several coroutines and handler calls, so they are volatile or
 * atomic.
 */
package app.callagent

import android.util.Log
import app.coroutines.VolcTokenProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * 火山引擎双向流式 TTS 引擎（WebSocket 二进制协议）
 * 
 * 协议: 自定义二进制帧格式 + gzip 压缩
 * 端点: wss://openspeech.bytedance.com/api/v3/tts/bidirection
 */
class VolcTtsEngine2(
    val tokenProvider: VolcTokenProvider?
) {
    /**
     * The 300 s read timeout is how long OkHttp lets the socket go without receiving data before
     * failing it.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(300, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    val gson = Gson()
    /**
     * SupervisorJob keeps one failed launch, such as a speak or a reconnect, from cancelling the
     * scope's other coroutines.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile var webSocket: WebSocket? = null
    @Volatile var connectId: String? = null
    @Volatile var sessionId: String? = null
    @Volatile var callback: SpeechCallback? = null
    var job: Job? = null

    /**
     * connectionOpen becomes true only on server event 50 and is what openConnection polls;
     * sessionActive marks a session whose end has not yet been reported to the callback.
     */
    val connectionOpen = AtomicBoolean(false)
    val sessionActive = AtomicBoolean(false)
    
    /**
     * 开始语音合成
     */
    fun speak(text: String, config: TtsConfig, callback: SpeechCallback) {
        // The callback is stored before the coroutine starts, so the handlers can reach it as soon
        // as responses arrive; a later speak replaces it.
        this.callback = callback
        scope.launch {
            try {
                // A connection that is already open is reused, and each speak only opens a new
                // session on it. A reconnect started by resetSession is awaited first, so its
                // socket is reused rather than a second one opened beside it.
                job?.join()
                if (!connectionOpen.get()) {
                    openConnection()
                }
                // A new session id for each call; the same id goes into both the StartSession and
                // the TaskRequest frame.
                sessionId = UUID.randomUUID().toString()
                sessionActive.set(true)
                sendStartSession(sessionId!!, config)
                // Gives StartSession a 50 ms head start; no SessionStarted event is awaited before
                // the text is sent.
                delay(50)
                sendTaskRequest(sessionId!!, text, config)
                Log.d("VolcTtsEngine", "speak() sent TaskRequest, waiting for audio response")
            } catch (e: Exception) {
                Log.e("VolcTtsEngine", "speak error", e)
                callback.onError(e.message ?: "TTS 合成失败")
                // After a failure the connection is closed and a reconnect is started in job,
                // which the next speak joins.
                resetSession()
            }
        }
    }
    
    /**
     * 停止当前合成
     */
    fun stop() {
        Log.d("VolcTtsEngine", "stop()")
        // Clearing sessionActive first makes a later 152 for this session fail its compareAndSet,
        // so onFinished is not called after stop.
        sessionActive.set(false)
        // 发送 SessionCancel
        val sid = sessionId
        if (sid != null) {
            try {
                val payload = "{}".toByteArray(Charsets.UTF_8)
                // Event 101 with payload {} names the running session by its id.
                val frame = encodeFrame(101, payload = payload, sessionId = sid)
                webSocket?.send(frame.toByteString())
            } catch (e: Exception) {
                Log.w("VolcTtsEngine", "Failed to send CancelSession", e)
            }
        }
        sessionId = null
        // Dropping the callback before resetSession means errors or events that arrive afterwards
        // reach no caller.
        callback = null
        resetSession()
    }

    private suspend fun openConnection(retryOn401: Boolean = true) {
        val tokenResult = tokenProvider?.getToken()
        // Without a token no socket is opened, and the failure goes to the current callback
        // instead of being thrown, so openConnection returns normally.
        if (tokenResult == null) {
            callback?.onError("无法获取 TTS Token，请检查网络或重新登录")
            return
        }
        
        // A new connect id for each connection; it is sent in the X-Api-Connect-Id header and
        // later in FinishConnection.
        val cid = UUID.randomUUID().toString()
        this.connectId = cid
        
        val request = Request.Builder()
            .url(ttsUrl)
            .header("X-Api-App-Key", tokenResult.appId)
            .header("X-Api-Access-Key", "Jwt; ${tokenResult.jwtToken}")
            .header("X-Api-Resource-Id", "seed-tts-2.0")
            .header("X-Api-Connect-Id", cid)
            .build()
        
        // The listener resumes cont on failure; the waiter resumes it once event 50 opened the
        // connection, or with a failure after 100 rounds of 50 ms. Cancelling it stops the waiter
        // and closes the socket with 1000.
        suspendCancellableCoroutine<Result<Unit>> { cont ->
            val listener = VolcWebSocketListener(this, cont, retryOn401)
            // Cleared before the socket is created, so a true value left from an earlier
            // connection cannot end the wait at once.
            connectionOpen.set(false)
            webSocket = client.newWebSocket(request, listener)
            
            val timeoutJob = scope.launch {
                var i = 0
                // The wait is bounded to about 5 seconds in total and also stops as soon as cont
                // was resumed elsewhere.
                while (!connectionOpen.get() && i < 100 && cont.isActive) {
                    delay(50)
                    ++i
                }
                // The isActive check keeps cont from being resumed twice when the listener has
                // already resumed it.
                if (cont.isActive) {
                    cont.resume(if (connectionOpen.get()) Result.success(Unit) else Result.failure(Exception("TTS 连接超时")))
                }
            }
            
            cont.invokeOnCancellation {
                timeoutJob.cancel()
                webSocket?.close(1000, "Cancelled")
            }
        }.getOrThrow()
    }

    /**
     * Event 100 appears both in the JSON body and in the frame header; speech_rate and a fixed
     * pitch_rate of 0 are sent only here, not in the task request.
     */
    private fun sendStartSession(sid: String, config: TtsConfig) {
        val json = JsonObject()
        val user = JsonObject()
        // The uid is a fixed prefix plus the current time in milliseconds, so each request gets a
        // different one.
        user.addProperty("uid", "osbot_${System.currentTimeMillis()}")
        json.add("user", user)
        json.addProperty("namespace", "BidirectionalTTS")
        json.addProperty("event", 100)
        
        val params = JsonObject()
        params.addProperty("speaker", config.speaker)
        
        val audioParams = JsonObject()
        audioParams.addProperty("format", config.format)
        audioParams.addProperty("sample_rate", config.sampleRate)
        params.add("audio_params", audioParams)
        params.addProperty("speech_rate", config.speechRate)
        params.addProperty("pitch_rate", 0)
        json.add("req_params", params)
        
        val payload = gson.toJson(json).toByteArray(Charsets.UTF_8)
        val frame = encodeFrame(100, payload, sessionId = sid)
        // 以二进制消息发送
        webSocket?.send(frame.toByteString())
        Log.d("VolcTtsEngine", "Sent StartSession: $sid")
    }

    /**
     * Sends the text under req_params.text with event 200 and repeats the speaker and audio format
     * from the session start.
     */
    private fun sendTaskRequest(sid: String, text: String, config: TtsConfig) {
        val json = JsonObject()
        val user = JsonObject()
        user.addProperty("uid", "osbot_${System.currentTimeMillis()}")
        json.add("user", user)
        json.addProperty("namespace", "BidirectionalTTS")
        json.addProperty("event", 200)
        
        val params = JsonObject()
        params.addProperty("text", text)
        params.addProperty("speaker", config.speaker)
        
        val audioParams = JsonObject()
        audioParams.addProperty("format", config.format)
        audioParams.addProperty("sample_rate", config.sampleRate)
        params.add("audio_params", audioParams)
        json.add("req_params", params)
        
        val payload = gson.toJson(json).toByteArray(Charsets.UTF_8)
        val frame = encodeFrame(200, payload, sessionId = sid)
        webSocket?.send(frame.toByteString())
    }

    fun sendFinishSession(sid: String) {
        val payload = "{}".toByteArray(Charsets.UTF_8)
        val frame = encodeFrame(102, payload = payload, sessionId = sid)
        webSocket?.send(frame.toByteString())
        Log.d("VolcTtsEngine", "Sent FinishSession: $sid")
    }

    private fun sendFinishConnection() {
        try {
            // Event 2 is a connection event, so the connect id rather than a session id goes into
            // the frame; with no payload, the frame ends after the id.
            val frame = encodeFrame(2, connectIdStr = connectId)
            webSocket?.send(frame.toByteString())
            Log.d("VolcTtsEngine", "Sent FinishConnection")
        } catch (e: Exception) {
            Log.w("VolcTtsEngine", "Failed to send FinishConnection", e)
        }
    }

    fun closeConnection() {
        val ws = webSocket
        if (ws != null) {
            // FinishConnection is sent only while the server has confirmed the connection; the
            // socket is closed with code 1000 either way.
            if (connectionOpen.get()) {
                sendFinishConnection()
            }
            connectionOpen.set(false)
            ws.close(1000, "done")
            webSocket = null
            return
        }
        connectionOpen.set(false)
    }

    // ========== 消息处理 ==========

    fun handleResponse(msg: ServerMessage) {
        when (msg.event) {
            50 -> {
                Log.i("VolcTtsEngine", "ConnectionStarted, connectId=${msg.connectId}")
                connectionOpen.set(true)
            }
            52 -> {
                Log.i("VolcTtsEngine", "ConnectionFinished")
                connectionOpen.set(false)
            }
            150 -> {
                Log.i("VolcTtsEngine", "SessionStarted, sessionId=${msg.sessionId}")
            }
            152 -> {
                Log.i("VolcTtsEngine", "SessionFinished, sessionId=${msg.sessionId}")
                // compareAndSet lets exactly one 152 per active session report onFinished and
                // reset; a duplicate, or a 152 arriving after stop or an error, is ignored.
                if (sessionActive.compareAndSet(true, false)) {
                    callback?.onFinished()
                    sessionId = null
                    resetSession()
                }
            }
            153 -> {
                // The failure payload is shown as UTF-8 text; without a payload the message reads
                // "unknown".
                val err = msg.payload?.toString(Charsets.UTF_8) ?: "unknown"
                Log.e("VolcTtsEngine", "SessionFailed: $err")
                sessionActive.set(false)
                callback?.onError("TTS session failed: $err")
                sessionId = null
                resetSession()
            }
            else -> {
                Log.d("VolcTtsEngine", "FullResponse event=${msg.event}")
            }
        }
    }

    fun handleError(msg: ServerMessage) {
        // Treats any server error as the end of the session: the callback gets msg.error, and the
        // connection is closed and reopened through resetSession.
        Log.e("VolcTtsEngine", "Server error: ${msg.error}")
        sessionActive.set(false)
        callback?.onError(msg.error ?: "Unknown TTS error")
        sessionId = null
        resetSession()
    }

    fun resetSession() {
        // 取消旧的连接等待任务
        job?.cancel()
        job = null
        closeConnection()
        // 启动新连接
        val newJob = scope.launch {
            try {
                openConnection()
            } catch (e: Exception) {
                Log.e("VolcTtsEngine", "resetSession: failed to reconnect", e)
            }
        }
        job = newJob
    }

    /** After a 401 the token cache is cleared and the connection opened again for the waiting caller. */
    suspend fun reconnect(cont: CancellableContinuation<Result<Unit>>) {
        // retryOn401 = false is passed to the second attempt's listener; runCatching turns any
        // exception into the Result that the waiting openConnection rethrows through getOrThrow.
        val result = runCatching { openConnection(retryOn401 = false) }
        if (cont.isActive) cont.resume(result)
    }

    companion object {
        /** The TTS endpoint; a setting may point it elsewhere. */
        @Volatile var ttsUrl = "wss://openspeech.bytedance.com/api/v3/tts/bidirection"
        /**
         * Full-width period, exclamation mark, question mark and semicolon, plus newline; an ASCII
         * '.' does not end a sentence.
         */
        val SENTENCE_END_CHARS = setOf('。', '！', '？', '；', '\n')
        
        @JvmStatic
        fun splitSentences(text: String): List<String> {
            // Cuts after every end character, keeping it with its sentence, and forces a cut every
            // 50 characters without one. For example, "你好。今天" gives ["你好。", "今天"], and 120
            // characters without end marks give pieces of 50, 50 and 20. Joining the pieces always
            // rebuilds the input.
            if (text.isEmpty()) return emptyList()
            val result = mutableListOf<String>()
            val current = StringBuilder()
            for (ch in text) {
                current.append(ch)
                if (ch in SENTENCE_END_CHARS) {
                    result.add(current.toString())
                    current.clear()
                } else if (current.length >= 50) {
                    result.add(current.toString())
                    current.clear()
                }
            }
            if (current.isNotEmpty()) {
                result.add(current.toString())
            }
            return result
        }
    }
}
