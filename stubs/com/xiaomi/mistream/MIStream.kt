/*
 * Plain stand-in for Xiaomi's MIStream camera SDK (a device library these machines lack): the
 * members MissCameraCapture calls. connect needs the TUTK stand-in initialized, asks the cloud
 * through the app's CloudRpcCallback (`/v2/home/device_list_page` for the did) whether the camera is
 * online, and fails with -90 (device offline) when the Mijia cloud stand-in reports it offline.
 * Otherwise it plays the camera: a short stream of H.264 key frames (SPS, PPS and an IDR slice of
 * I_PCM macroblocks, encoded here) whose picture is computed from the did and whose size from the
 * video quality, each with its frame info (codec 0x4e, key-frame flag, width, height), then ends
 * the stream with on_disconnect.
 */
package com.xiaomi.mistream

import android.content.Context
import com.lorlarix.osbot.tools.ixnetra.camera.miss.IStreamCallback
import com.lorlarix.osbot.tools.ixnetra.camera.miss.IStreamHandler
import com.tutk.IOTC.IOTCAPIs
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class MIStream(private val did: String) {
    interface CloudRpcCallback {
        fun callSmartHomeApi(model: String, method: String, params: JSONObject, callback: CloudRpcResultCallback)
    }

    interface CloudRpcResultCallback {
        fun onSuccess(result: JSONObject)
        fun onFailure(code: Int, message: String)
    }

    var streamHandler: IStreamHandler? = null
    private var videoQuality = 0
    @Volatile private var stopped = false

    fun setVideoQuality(quality: Int) {
        videoQuality = quality
    }

    fun connect(model: String, did: String, networkType: String, callback: IStreamCallback<String>, extra: Any?) {
        thread(name = "MIStream-$did") {
            val rpc = cloudRpcCallback
            if (!IOTCAPIs.isReady()) return@thread callback.onFailed(-12, "IOTC not initialized")
            if (rpc == null) return@thread callback.onFailed(-1, "no cloud rpc callback")
            callback.onProgress(10)
            val params = JSONObject().put("dids", JSONArray().put(did))
            rpc.callSmartHomeApi(model, "/v2/home/device_list_page", params, object : CloudRpcResultCallback {
                override fun onSuccess(result: JSONObject) {
                    val list = result.optJSONArray("list") ?: JSONArray()
                    val device = (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.optString("did") == did }
                    if (device == null || !device.optBoolean("isOnline")) callback.onFailed(-90, "device $did offline")
                    else thread(name = "MIStream-video-$did") { play(callback, extra) }
                }

                override fun onFailure(code: Int, message: String) = callback.onFailed(code, message)
            })
        }
    }

    private fun play(callback: IStreamCallback<String>, extra: Any?) {
        val handler = streamHandler ?: return callback.onFailed(-1, "no stream handler")
        callback.onProgress(100)
        callback.onSuccess(did, extra)
        handler.on_connect(0, "connected")
        if (!handler.isAutoVideo()) return
        val width = 64 * (videoQuality + 1)
        val height = 48 * (videoQuality + 1)
        for (index in 0 until FRAMES) {
            if (stopped) return
            val info = ByteArray(16)
            info[0] = 0x4e
            info[2] = 1
            info[8] = width.toByte(); info[9] = (width shr 8).toByte()
            info[10] = height.toByte(); info[11] = (height shr 8).toByte()
            handler.receive_video_data(keyFrame(width, height, index), info)
            Thread.sleep(40)
        }
        if (!stopped) handler.on_disconnect(0, 1)
    }

    /** SPS, PPS and one IDR slice of I_PCM macroblocks: a gradient tinted by the did. */
    private fun keyFrame(width: Int, height: Int, index: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val tint = did.hashCode()
        nal(out, 0x67, Bits().u(8, 66).u(8, 0).u(8, 30).ue(0).ue(0).ue(2).ue(0).u(1, 0)
            .ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0))
        nal(out, 0x68, Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
            .se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0))
        val slice = Bits().ue(0).ue(7).ue(0).u(4, 0).ue(index % 2).u(1, 0).u(1, 0).se(0)
        for (my in 0 until height / 16) for (mx in 0 until width / 16) {
            slice.ue(25).align()
            for (y in 0 until 16) for (x in 0 until 16) slice.u(8, (((mx * 16 + x) * 255 / width + index * 8) % 255 + 1))
            for (plane in 0 until 2) for (i in 0 until 64) slice.u(8, ((tint shr (plane * 8)) and 0xff).coerceIn(1, 255))
        }
        nal(out, 0x65, slice)
        return out.toByteArray()
    }

    private fun nal(out: ByteArrayOutputStream, header: Int, rbsp: Bits) {
        out.write(byteArrayOf(0, 0, 0, 1, header.toByte()))
        var zeros = 0
        for (b in rbsp.u(1, 1).align().bytes()) {
            val v = b.toInt() and 0xff
            if (zeros >= 2 && v <= 3) { out.write(3); zeros = 0 }
            out.write(v)
            zeros = if (v == 0) zeros + 1 else 0
        }
    }

    /** Exp-Golomb bit writer of the H.264 syntax. */
    private class Bits {
        private val out = ByteArrayOutputStream()
        private var current = 0
        private var count = 0

        fun u(n: Int, value: Int): Bits {
            for (i in n - 1 downTo 0) {
                current = (current shl 1) or ((value shr i) and 1)
                if (++count == 8) { out.write(current); current = 0; count = 0 }
            }
            return this
        }

        fun ue(value: Int): Bits {
            val x = value + 1
            val length = 32 - Integer.numberOfLeadingZeros(x)
            return u(length - 1, 0).u(length, x)
        }

        fun se(value: Int) = ue(if (value > 0) 2 * value - 1 else -2 * value)

        fun align(): Bits = if (count == 0) this else u(8 - count, 0)

        fun bytes(): ByteArray = out.toByteArray()
    }

    fun sendVideoStop() {
        stopped = true
    }

    fun disconnect() {
        stopped = true
        streamHandler = null
    }

    companion object {
        private const val FRAMES = 5
        @Volatile private var cloudRpcCallback: CloudRpcCallback? = null
        private var appContext: Context? = null

        @JvmStatic
        fun setAppContext(context: Context) {
            appContext = context.applicationContext
        }

        @JvmStatic
        fun setCloudRpcCallback(callback: CloudRpcCallback?) {
            cloudRpcCallback = callback
        }
    }
}
