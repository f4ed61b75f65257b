package com.lorlarix.osbot.tools.ixnetra.camera

import android.graphics.ImageFormat
import android.media.Image
import android.media.MediaCodec
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec

/**
 * Test-scope H.264 decoding for Robolectric's MediaCodec, which decodes no video: [register] adds a
 * video/avc decoder for key frames made of I_PCM macroblocks (the kind the camera stand-in encodes)
 * that writes planar YUV 4:2:0, and getOutputImage hands the last decoded picture out as an Image.
 */
@Implements(MediaCodec::class)
class PcmH264MediaCodec : ShadowMediaCodec() {
    @Implementation
    fun getOutputImage(index: Int): Image? = picture?.let { (yuv, size) -> YuvImage420(yuv, size.first, size.second) }

    companion object {
        @Volatile private var picture: Pair<ByteArray, Pair<Int, Int>>? = null

        fun register() = addDecoder("video/avc", CodecConfig(1 shl 18, 1 shl 18) { input, output ->
            val yuv = decode(ByteArray(input.remaining()).also { input.get(it) })
            output.put(yuv.first)
            picture = yuv
        })

        /** SPS for the size, then the IDR slice's I_PCM macroblocks into Y, U and V planes. */
        private fun decode(stream: ByteArray): Pair<ByteArray, Pair<Int, Int>> {
            var width = 0
            var height = 0
            var log2MaxFrameNum = 4
            var yuv = ByteArray(0)
            for (nal in nals(stream)) {
                val bits = Bits(nal)
                when (bits.u(8) and 0x1f) {
                    7 -> {
                        bits.u(24); bits.ue(); log2MaxFrameNum = bits.ue() + 4
                        check(bits.ue() == 2) { "only POC type 2" }
                        bits.ue(); bits.u(1)
                        width = (bits.ue() + 1) * 16; height = (bits.ue() + 1) * 16
                    }
                    5 -> {
                        yuv = ByteArray(width * height * 3 / 2)
                        bits.ue(); bits.ue(); bits.ue(); bits.u(log2MaxFrameNum); bits.ue(); bits.u(2); bits.ue()
                        for (mb in 0 until width / 16 * (height / 16)) {
                            check(bits.ue() == 25) { "only I_PCM macroblocks" }
                            bits.align()
                            val mx = mb % (width / 16) * 16
                            val my = mb / (width / 16) * 16
                            for (y in 0 until 16) for (x in 0 until 16) yuv[(my + y) * width + mx + x] = bits.u(8).toByte()
                            for (plane in 0 until 2) for (y in 0 until 8) for (x in 0 until 8) {
                                yuv[width * height * (4 + plane) / 4 + (my / 2 + y) * width / 2 + mx / 2 + x] = bits.u(8).toByte()
                            }
                        }
                    }
                }
            }
            return yuv to (width to height)
        }

        /** The NAL units between start codes, emulation prevention bytes removed. */
        private fun nals(stream: ByteArray): List<ByteArray> {
            val starts = (0 until stream.size - 3).filter { stream[it] == 0.toByte() && stream[it + 1] == 0.toByte() && stream[it + 2] == 1.toByte() }
            return starts.mapIndexed { i, start ->
                val end = if (i + 1 < starts.size) starts[i + 1] - (if (stream[starts[i + 1] - 1] == 0.toByte()) 1 else 0) else stream.size
                val out = java.io.ByteArrayOutputStream()
                var zeros = 0
                for (b in stream.copyOfRange(start + 3, end)) {
                    if (zeros >= 2 && b == 3.toByte()) { zeros = 0; continue }
                    out.write(b.toInt())
                    zeros = if (b == 0.toByte()) zeros + 1 else 0
                }
                out.toByteArray()
            }
        }
    }

    private class Bits(private val data: ByteArray) {
        private var position = 0

        fun u(n: Int): Int {
            var value = 0
            repeat(n) { value = (value shl 1) or ((data[position / 8].toInt() shr (7 - position % 8)) and 1); position++ }
            return value
        }

        fun ue(): Int {
            var zeros = 0
            while (u(1) == 0) zeros++
            return (1 shl zeros) - 1 + u(zeros)
        }

        fun align() { position = (position + 7) / 8 * 8 }
    }

    private class YuvImage420(private val yuv: ByteArray, private val w: Int, private val h: Int) : Image() {
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun close() {}
        override fun getPlanes(): Array<Plane> = arrayOf(plane(0, w * h, w), plane(w * h, w * h / 4, w / 2), plane(w * h * 5 / 4, w * h / 4, w / 2))

        private fun plane(offset: Int, length: Int, stride: Int) = object : Plane() {
            override fun getRowStride() = stride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(yuv, offset, length).slice()
        }
    }
}

/**
 * Test-scope JPEG compression of YuvImage, which Robolectric leaves native: the NV21 picture is
 * turned into ARGB pixels and compressed by Bitmap (real under native graphics).
 */
@Implements(android.graphics.YuvImage::class)
class JpegYuvImage {
    @org.robolectric.annotation.RealObject
    private lateinit var real: android.graphics.YuvImage

    @Implementation
    fun compressToJpeg(rectangle: android.graphics.Rect, quality: Int, stream: java.io.OutputStream): Boolean {
        val (w, h, nv21) = Triple(real.width, real.height, real.yuvData)
        val pixels = IntArray(w * h) { i ->
            val (x, y) = i % w to i / w
            val luma = (nv21[i].toInt() and 0xff).toFloat()
            val vu = w * h + y / 2 * w + x / 2 * 2
            val v = (nv21[vu].toInt() and 0xff) - 128f
            val u = (nv21[vu + 1].toInt() and 0xff) - 128f
            fun c(value: Float) = value.toInt().coerceIn(0, 255)
            android.graphics.Color.rgb(c(luma + 1.402f * v), c(luma - 0.344f * u - 0.714f * v), c(luma + 1.772f * u))
        }
        return android.graphics.Bitmap.createBitmap(pixels, w, h, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
