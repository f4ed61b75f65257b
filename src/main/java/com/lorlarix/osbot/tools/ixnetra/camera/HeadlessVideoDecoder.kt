/*
 * Decodes single key frames of H.264 or HEVC video into Bitmaps, using one MediaCodec decoder that
 * is created on first use. decode reads the codec id, frame flag and size from a little-endian
 * frameInfo header and drops every frame not flagged FLAG_IFRAME. On the first accepted frame it
 * configures the decoder, then queues the frame and polls once for output. A decoded Image is
 * repacked as NV21 by imageToBitmap and passed through a JPEG to get a Bitmap. The decoder, its
 * configured flag and the last known size are shared state, and a codec or size change is applied
 * only after release resets them.
 */
package com.lorlarix.osbot.tools.ixnetra.camera

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.util.Log
import java.io.ByteArrayOutputStream

class HeadlessVideoDecoder {

    companion object {
        private const val TAG = "HeadlessDecoder"
        private const val MIME_H264 = "video/avc"
        private const val MIME_H265 = "video/hevc"

        const val MEDIA_CODECID_VIDEO_H264 = 0x4e
        const val MEDIA_CODECID_VIDEO_HEVC = 0x50

        /**
         * Byte offsets into frameInfo: codec id at 0, frame flag at 2, and width and height as
         * 16-bit little-endian values at 8 and 10, so frameInfo must hold at least 12 bytes.
         */
        const val FRAME_INFO_CODEC_ID = 0
        const val FRAME_INFO_FRAME_FLAG = 2
        const val FRAME_INFO_WIDTH = 8
        const val FRAME_INFO_HEIGHT = 10

        const val FLAG_IFRAME = 1
        /**
         * This is in microseconds: 10 ms to wait for an input buffer, and ten times that (100 ms)
         * for output.
         */
        private const val TIMEOUT_US = 10000L
    }

    private var decoder: MediaCodec? = null
    private var isConfigured = false
    /**
     * The size defaults to 1920x1080 and later holds the last header size in which both dimensions
     * were positive.
     */
    private var width = 1920
    private var height = 1080

    /**
     * isConfigured is set only after start succeeds. On failure a partly built codec is released
     * and decoder stays null, so decode returns null and tries to configure again on the next key
     * frame.
     */
    private fun configureDecoder(mime: String, w: Int, h: Int) {
        Log.d(TAG, "Configuring decoder: mime=$mime, ${w}x$h")
        try {
            val format = MediaFormat.createVideoFormat(mime, w, h)
            // Flexible YUV420 output gives getOutputImage separate Y, U and V planes that
            // imageToBitmap reads as planes 0, 1 and 2.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420Flexible)
            decoder = MediaCodec.createDecoderByType(mime)
            decoder!!.configure(format, null, null, 0)
            decoder!!.start()
            isConfigured = true
            Log.d(TAG, "Decoder configured and started")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to configure decoder: ${e.message}", e)
            decoder?.release()
            decoder = null
            isConfigured = false
        }
    }

    private fun imageToBitmap(image: android.media.Image): android.graphics.Bitmap {
        val w = image.width
        val h = image.height
        val planes = image.planes
        val yBuffer = planes[0].buffer
        val uBuffer = planes[1].buffer
        val vBuffer = planes[2].buffer

        // Copies the Y plane, then V and U interleaved, each read by its row and pixel stride, into
        // one array that is handed to YuvImage as NV21. The result goes through a JPEG at quality
        // 90 to get a Bitmap.
        val nv21 = ByteArray(w * h + 2 * (w / 2) * (h / 2))
        // For 1920x1080 the array holds 2,073,600 luma bytes plus 2*960*540 = 1,036,800 chroma
        // bytes, 3,110,400 in all.
        var pos = 0
        for (row in 0 until h) {
            for (col in 0 until w) {
                // Indexing by rowStride and pixelStride skips any row padding or interleaving, so
                // exactly w bytes are taken from each row.
                nv21[pos++] = yBuffer.get(row * planes[0].rowStride + col * planes[0].pixelStride)
            }
        }
        for (row in 0 until h / 2) {
            for (col in 0 until w / 2) {
                // NV21 stores V before U for each 2x2 block, which is why plane 2 is read before
                // plane 1.
                nv21[pos++] = vBuffer.get(row * planes[2].rowStride + col * planes[2].pixelStride)
                nv21[pos++] = uBuffer.get(row * planes[1].rowStride + col * planes[1].pixelStride)
            }
        }

        val yuvImage = android.graphics.YuvImage(nv21, android.graphics.ImageFormat.NV21, w, h, null)
        val out = ByteArrayOutputStream()
        yuvImage.compressToJpeg(android.graphics.Rect(0, 0, w, h), 90, out)
        val jpegBytes = out.toByteArray()
        return android.graphics.BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
    }

    /**
     * Combines the bytes at i and i+1 as an unsigned little-endian 16-bit value; bytes 0x80, 0x07
     * give 0x0780 = 1920.
     */
    private fun readShortLE(bs: ByteArray, i: Int): Int {
        return (bs[i].toInt() and 0xFF) or ((bs[i + 1].toInt() and 0xFF) shl 8)
    }

    fun decode(videoData: ByteArray, frameInfo: ByteArray): Bitmap? {
        try {
            val codecId = frameInfo[FRAME_INFO_CODEC_ID].toInt() and 0xFF
            val frameFlag = frameInfo[FRAME_INFO_FRAME_FLAG].toInt() and 0xFF
            val frWidth = readShortLE(frameInfo, FRAME_INFO_WIDTH)
            val frHeight = readShortLE(frameInfo, FRAME_INFO_HEIGHT)

            // If either dimension is zero, the previous size is kept.
            if (frWidth > 0 && frHeight > 0) {
                width = frWidth
                height = frHeight
            }

            // Only key frames reach the decoder, but a non-key frame still updates width and
            // height first.
            if (frameFlag != FLAG_IFRAME) return null

            Log.d(TAG, "I-frame received: ${width}x$height, codec=$codecId, size=${videoData.size}")

            // Configure if not ready
            if (!isConfigured) {
                // Any codec id other than HEVC's is treated as H.264.
                configureDecoder(if (codecId == MEDIA_CODECID_VIDEO_HEVC) MIME_H265 else MIME_H264, width, height)
            }

            val dec = decoder ?: return null

            // Queue input buffer
            val inputIndex = dec.dequeueInputBuffer(TIMEOUT_US)
            // If no input buffer frees up within 10 ms, this frame is skipped but output is still
            // polled.
            if (inputIndex >= 0) {
                val inputBuffer = dec.getInputBuffer(inputIndex) ?: return null
                inputBuffer.clear()
                inputBuffer.put(videoData)
                dec.queueInputBuffer(inputIndex, 0, videoData.size, 0, 0)
            }

            // Dequeue output buffer
            val bufferInfo = MediaCodec.BufferInfo()
            // Output is polled only once. A frame that is not ready within 100 ms stays in the
            // codec and can come out on a later call, so the Bitmap returned may belong to an
            // earlier frame.
            val outIndex = dec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US * 10)
            when {
                outIndex >= 0 -> {
                    try {
                        val image = dec.getOutputImage(outIndex) ?: return null
                        val bmp = imageToBitmap(image)
                        image.close()
                        Log.d(TAG, "Frame decoded successfully: ${bmp.width}x${bmp.height}")
                        return bmp
                    } finally {
                        // The finally block hands the output buffer back to the codec even if
                        // conversion throws, so the codec does not run out of output buffers.
                        dec.releaseOutputBuffer(outIndex, false)
                    }
                }
                // A format change is only logged and gives null for this call.
                outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    Log.d(TAG, "Output format changed: ${dec.outputFormat}")
                }
            }
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Decode error: ${e.message}", e)
            return null
        }
    }

    /**
     * Stop and release are each tried on their own, so release still runs if stop fails; clearing
     * isConfigured lets the next key frame build a new decoder.
     */
    fun release() {
        try { decoder?.stop() } catch (e: Exception) { Log.w(TAG, "Decoder stop error: ${e.message}") }
        try { decoder?.release() } catch (e: Exception) { Log.w(TAG, "Decoder release error: ${e.message}") }
        decoder = null
        isConfigured = false
        Log.d(TAG, "Decoder released")
    }
}
