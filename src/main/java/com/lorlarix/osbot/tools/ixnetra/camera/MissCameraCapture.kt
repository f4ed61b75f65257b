package com.lorlarix.osbot.tools.ixnetra.camera

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.auth2.MIoTHttpClient
import com.lorlarix.osbot.tools.ixnetra.camera.miss.IStreamCallback
import com.lorlarix.osbot.tools.ixnetra.camera.miss.IStreamHandler
import com.lorlarix.osbot.tools.ixnetra.camera.miss.P2PInitializer
import com.xiaomi.mistream.MIStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class MissCameraCapture(
    private val context: Context,
    private val httpClient: MIoTHttpClient
) {

    companion object {
        private const val TAG = "MissCapture"
        private const val CAPTURE_TIMEOUT_MS = 30000L
        private const val NETWORK_TYPE = "wifi"
    }

    /**
     * Capture a single frame from the camera.
     * Returns a Bitmap on success or an exception on failure.
     * All operations run on Dispatchers.IO.
     */
    suspend fun captureFrame(
        model: String,
        did: String,
        videoQuality: Int = 0
    ): Result<Bitmap> = withContext(Dispatchers.IO) {
        // Nullable so the finally block releases only what was actually created.
        var decoder: HeadlessVideoDecoder? = null
        var stream: MIStream? = null

        try {
            // Step 1: P2P init
            Log.d(TAG, "Step 1: Initializing P2P SDK")
            if (!P2PInitializer.init()) {
                return@withContext Result.failure(RuntimeException("P2P SDK initialization failed"))
            }

            // Step 2: Cloud RPC bridge setup
            Log.d(TAG, "Step 2: Setting up cloud RPC bridge")
            // The bridge's scope comes from this call's coroutine context, so its work is tied to
            // this capture and cancelled with it.
            val bridge = MissAvApiBridge(httpClient, CoroutineScope(coroutineContext))
            MIStream.setAppContext(context)
            MIStream.setCloudRpcCallback(bridge)

            // Step 3: Create headless decoder
            Log.d(TAG, "Step 3: Creating headless decoder")
            decoder = HeadlessVideoDecoder()

            // Step 4: Connect and capture
            Log.d(TAG, "Step 4: Connecting to camera did=$did model=$model quality=$videoQuality")
            stream = MIStream(did)
            stream.setVideoQuality(videoQuality)

            val bitmap = withTimeout(CAPTURE_TIMEOUT_MS) {
                connectAndCapture(stream, decoder, model, did, videoQuality)
            }

            Log.d(TAG, "Step 5: Capture complete (${bitmap.width}x${bitmap.height})")
            Result.success(bitmap)

        } catch (e: TimeoutCancellationException) {
            Log.e(TAG, "Capture timeout after ${CAPTURE_TIMEOUT_MS}ms")
            // The "30" in this message mirrors CAPTURE_TIMEOUT_MS, so change both together.
            Result.failure(RuntimeException("摄像头连接超时（30秒），请确认设备在线"))
        } catch (e: Exception) {
            Log.e(TAG, "Capture failed: ${e.message}", e)
            Result.failure(e)
        } finally {
            Log.d(TAG, "Releasing resources...")
            // Each release has its own try so a decoder failure cannot skip stopping and
            // disconnecting the stream.
            try { decoder?.release() } catch (e: Exception) { Log.w(TAG, "Decoder release error: " + e.message) }
            try { stream?.sendVideoStop(); stream?.disconnect() } catch (e: Exception) { Log.w(TAG, "Stream disconnect error: " + e.message) }
            // The RPC callback is set on the MIStream class rather than on this stream, so it is
            // cleared on every exit path, including the early P2P failure return.
            MIStream.setCloudRpcCallback(null)
            Log.d(TAG, "All resources released")
        }
    }

    private suspend fun connectAndCapture(
        stream: MIStream,
        decoder: HeadlessVideoDecoder,
        model: String,
        did: String,
        videoQuality: Int
    ): Bitmap = suspendCancellableCoroutine { continuation ->
        // Shared by the frame, disconnect, error and connect failure callbacks so the continuation
        // is resumed at most once.
        var resumed = false
        val captureHandler = object : IStreamHandler {
            private var frameCount = 0

            override fun on_connect(code: Int, message: String?) {
                Log.d(TAG, "Connected to camera (quality already set to " + videoQuality + ")")
            }

            override fun receive_video_data(data: ByteArray, info: ByteArray) {
                // Later frames are dropped once a bitmap has been delivered, so the decoder isn't
                // fed after the result is returned.
                if (resumed) return
                frameCount++
                val bitmap = decoder.decode(data, info)
                // The decoder can return null for frames it cannot yet turn into an image, so
                // frames are counted until the first decodable one.
                if (bitmap != null && !resumed) {
                    resumed = true
                    Log.d(TAG, "Got decoded frame after " + frameCount + " video frames")
                    continuation.resume(bitmap)
                }
            }

            override fun receive_audio_data(data: ByteArray, info: ByteArray) {}

            override fun on_disconnect(code: Int, reason: Int) {
                Log.d(TAG, "Disconnected: reason=$reason")
                if (!resumed) {
                    resumed = true
                    continuation.resumeWithException(RuntimeException("摄像头意外断开: reason=$reason"))
                }
            }

            override fun on_error(code: Int, message: String?) {
                Log.e(TAG, "Stream error: $code $message")
                if (!resumed) {
                    resumed = true
                    continuation.resumeWithException(RuntimeException("摄像头连接错误: $code ${message ?: ""}"))
                }
            }

            override fun on_command(command: Int, data: ByteArray) {
                Log.d(TAG, "Command received: $command")
            }

            // Video starts without an explicit request; audio stays off, matching the empty audio
            // handler.
            override fun isAutoVideo(): Boolean = true
            override fun isAutoAudio(): Boolean = false
        }

        // The handler is attached before connect so no early callback is missed.
        stream.streamHandler = captureHandler

        stream.connect(model, did, NETWORK_TYPE, object : IStreamCallback<String> {
            override fun onSuccess(result: String?, extra: Any?) {
                Log.d(TAG, "Connection initiated successfully: " + result)
            }

            override fun onFailed(code: Int, message: String?) {
                Log.e(TAG, "Connection failed: $code $message")
                if (!resumed) {
                    resumed = true
                    continuation.resumeWithException(
                        RuntimeException("摄像头连接失败: $code ${message ?: ""}")
                    )
                }
            }

            override fun onProgress(progress: Int) {
                Log.d(TAG, "Connection progress: " + progress + "%")
            }
        }, null)
    }
}
