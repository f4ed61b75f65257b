package app.mcp

import android.content.Context
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManagerGlobal
import android.hardware.display.IVirtualDisplayCallback
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjection
import android.os.Handler
import android.view.Display
import android.view.Surface
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callConstructor

/**
 * Test shadow of MediaProjection, which Robolectric lacks: the projection the consent gives. Its
 * virtual display is a plain VirtualDisplay on the reader's surface; stop tells the registered
 * callbacks.
 */
@Implements(MediaProjection::class)
class ShadowScreenProjection {
    private val callbacks = mutableListOf<MediaProjection.Callback>()

    @Implementation
    protected fun __constructor__(context: Context, impl: IMediaProjection?) {
    }

    @Implementation
    protected fun __constructor__(context: Context, impl: IMediaProjection?, displayManager: DisplayManager?) {
    }

    @Implementation
    protected fun registerCallback(callback: MediaProjection.Callback, handler: Handler?) {
        callbacks += callback
    }

    @Implementation
    protected fun createVirtualDisplay(
        name: String, width: Int, height: Int, dpi: Int, flags: Int, surface: Surface?, callback: VirtualDisplay.Callback?, handler: Handler?,
    ): VirtualDisplay = callConstructor(
        VirtualDisplay::class.java, from(DisplayManagerGlobal::class.java, DisplayManagerGlobal.getInstance()),
        from(Display::class.java, ShadowDisplay.getDefaultDisplay()), from(IVirtualDisplayCallback::class.java, null), from(Surface::class.java, surface),
    )

    @Implementation
    protected fun stop() {
        callbacks.forEach { it.onStop() }
    }
}

/**
 * Test shadow of ImageReader: Robolectric's gives images without pixel planes, so the screen's
 * frame here is one RGBA plane of the reader's size filled with [COLOR] (its rows padded, as a
 * display's often are). The first call finds no frame yet, as on a device before the first one.
 */
@Implements(ImageReader::class)
class ShadowFrameImageReader : ShadowImageReader() {
    @RealObject
    private lateinit var reader: ImageReader
    private var calls = 0

    @Implementation
    protected fun acquireLatestImage(): Image? = if (calls++ == 0) null else Frame(reader.width, reader.height)

    private class Frame(private val w: Int, private val h: Int) : Image() {
        private val rowStride = (w + PAD) * 4
        private val pixels = ByteBuffer.allocate(rowStride * h).apply {
            // One pixel in the bitmap's own byte order: RGBA on a device, as the display writes it.
            val pixel = ByteBuffer.allocate(4).also { Bitmap.createBitmap(intArrayOf(COLOR), 1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(it) }.array()
            repeat(rowStride * h / 4) { put(pixel) }
            rewind()
        }
        override fun getFormat() = android.graphics.PixelFormat.RGBA_8888
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun close() {}
        override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
            override fun getRowStride() = this@Frame.rowStride
            override fun getPixelStride() = 4
            override fun getBuffer(): ByteBuffer = pixels
        })
    }

    companion object {
        const val COLOR = 0xFF3366CC.toInt()
        private const val PAD = 8
    }
}
