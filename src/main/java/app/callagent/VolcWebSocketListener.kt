/*
 * Handles the events of one TTS WebSocket for a VolcTtsEngine2. On open it sends a StartConnection
 * frame, and it decodes binary frames and routes them by message type to the engine or to its
 * audio callback. pendingResult is the continuation that the connection attempt waits on; a
 * failure resumes it with an error if it is still waiting, or otherwise reports through
 * engine.callback. A 401 response is retried once by clearing the cached token and reconnecting
 * with the same continuation.
 */
package app.callagent

import android.util.Log
import java.io.EOFException
import java.io.IOException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class VolcWebSocketListener(
    private val engine: VolcTtsEngine2,
    private val pendingResult: CancellableContinuation<Result<Unit>>,
    /** False on the connection a 401 retry opened, so a second 401 fails instead of retrying. */
    private val retryOn401: Boolean = true,
) : WebSocketListener() {

    @Throws(IOException::class)
    override fun onOpen(webSocket: WebSocket, response: Response) {
        Log.i("VolcTtsEngine", "WebSocket connected")
        // 发送 StartConnection
        val bytes = "{}".toByteArray(Charsets.UTF_8)
        val bs = encodeFrame(1, bytes)
        // Sent through the webSocket parameter, the socket that has just opened.
        webSocket.send(bs.toByteString())
        Log.d("VolcTtsEngine", "Sent StartConnection")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        // Text frames are not handled by this protocol, so only the first 200 characters are
        // logged.
        Log.w("VolcTtsEngine", "Received text frame: ${text.take(200)}")
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        val bs = bytes.toByteArray()
        try {
            val message = decodeMessage(bs)
            val msgType = message.msgType
            when (msgType) {
                // 完整服务端响应
                9 -> {
                    engine.handleResponse(message)
                }

                // Raw PCM audio
                11 -> {
                    // Audio that arrives while no session is active is dropped. The last-packet
                    // flag is only logged here and does not end the session.
                    if (engine.sessionActive.get()) {
                        val audio = message.audio
                        if (audio != null && audio.isNotEmpty()) {
                            engine.callback?.onAudio(audio)
                        }
                        if (message.last) {
                            Log.d("VolcTtsEngine", "Last audio packet received (NEG_SEQ)")
                        }
                    }
                }

                // 服务端错误
                15 -> {
                    engine.handleError(message)
                }

                else -> {
                    Log.w("VolcTtsEngine", "Unknown msgType: $msgType")
                }
            }
        } catch (e: Exception) {
            Log.e("VolcTtsEngine", "Failed to parse server message", e)
        }
        if (engine.connectionOpen.get()) {
            // Connection is open, continue receiving
        }
    }

    override fun onFailure(
        webSocket: WebSocket,
        throwable: Throwable,
        response: Response?,
    ) {
        val connected = engine.connectionOpen.get()
        // An EOFException that arrives while connectionOpen is already false is treated as the
        // expected end after a disconnect and is only logged. Any other throwable, or any failure
        // while the connection is open, is reported.
        if (connected || throwable !is EOFException) {
            Log.e("VolcTtsEngine", "WebSocket failure: ${throwable.message}", throwable)
            val errorMsg = when {
                // This branch returns before the state reset below, because the continuation is
                // handed to reconnect on engine.scope instead of being resumed here.
                response != null && response.code == 401 && retryOn401 -> {
                    Log.w("VolcTtsEngine", "TTS WebSocket 401, clearing token cache and retrying")
                    val provider = engine.tokenProvider
                    if (provider != null) {
                        provider.cachedToken = null
                        Log.d("VolcTokenProvider", "Token cache cleared")
                    }
                    // 清除缓存后重新连接
                    engine.scope.launch {
                        engine.reconnect(pendingResult)
                    }
                    return
                }

                response != null && response.code == 403 -> "TTS 认证失败，请检查 App ID 和 Access Token"
                response != null && response.code == 429 -> "TTS 请求过于频繁，请稍后重试"
                else -> "TTS 连接失败: ${throwable.message}"
            }
            // Connection state is cleared before the result is delivered, so whoever is resumed
            // already sees the socket as gone.
            engine.connectionOpen.set(false)
            engine.sessionActive.set(false)
            engine.webSocket = null
            // If the continuation has already completed, the error goes to engine.callback
            // instead, when a callback is set.
            if (pendingResult.isActive) {
                pendingResult.resume(Result.failure(Exception(errorMsg)))
            } else {
                engine.callback?.onError(errorMsg)
            }
        } else {
            Log.d("VolcTtsEngine", "WebSocket EOF after disconnect (expected)")
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        Log.i("VolcTtsEngine", "WebSocket closed: code=$code, reason=$reason")
        // Close events from any socket other than the engine's current one are ignored, so an old
        // socket that closes cannot clear a newer connection.
        if (engine.webSocket !== webSocket) return
        engine.connectionOpen.set(false)
        engine.webSocket = null
    }
}
