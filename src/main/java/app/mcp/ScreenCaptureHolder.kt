package app.mcp

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import com.lorlarix.osbot.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The screenshot in progress: the tool's waiting call, the user's MediaProjection consent and the
 * capture itself (ScreenCaptureService runs it once the consent is given).
 */
object ScreenCaptureHolder {
    /** Extra of the MainActivity intent that asks the user for the MediaProjection consent. */
    const val EXTRA_REQUEST = "request_screen_capture"

    /** The screenshot tool's waiting call; resumed with the image's path or the failure. */
    @Volatile
    var pending: CancellableContinuation<String>? = null

    /** The consent result MainActivity received; one projection is made from it, then it is spent. */
    @Volatile
    var consent: ActivityResult? = null

    /** Resumes the waiting call, if any, with [result] and forgets it. */
    fun finish(result: Result<String>) {
        pending?.resumeWith(result)
        pending = null
    }

    /** Takes one frame of the screen through the consent's projection and saves it as a PNG; returns its path. */
    suspend fun capture(context: Context): String {
        val given = consent ?: throw Exception(context.getString(R.string.screenshot_consent_denied))
        consent = null
        val manager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val projection = manager.getMediaProjection(given.resultCode, given.data ?: Intent())
            ?: throw Exception(context.getString(R.string.screenshot_consent_denied))
        projection.registerCallback(ProjectionStopCallback(), Handler(Looper.getMainLooper()))
        try {
            val bitmap = withContext(Dispatchers.IO) { grabFrame(context, projection) }
            val file = File(context.cacheDir, "screenshots/screenshot_${System.currentTimeMillis()}.png")
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file.absolutePath
        } finally {
            projection.stop()
        }
    }

    private fun grabFrame(context: Context, projection: MediaProjection): Bitmap {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        val screenDensity = metrics.densityDpi
        // Two buffers let acquireLatestImage drop a stale frame while a newer one is still
        // pending.
        val imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2)

        var virtualDisplay: VirtualDisplay? = null
        try {
            virtualDisplay = projection.createVirtualDisplay(
                "ScreenCapture", screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.surface, null, null
            )
            // The virtual display needs time to render its first frame. The wait is 150 ms
            // plus at most one more 150 ms retry, then the capture fails.
            Thread.sleep(150)
            val image = imageReader.acquireLatestImage()
            val result = if (image != null) {
                val resultBitmap = convert(image)
                // The image is closed once converted, so the ImageReader buffer is
                // returned before the reader closes.
                image.close()
                resultBitmap
            } else {
                Thread.sleep(150) // 首帧可能延迟
                val retryImage = imageReader.acquireLatestImage()
                if (retryImage != null) {
                    val resultBitmap = convert(retryImage)
                    retryImage.close()
                    resultBitmap
                } else {
                    throw Exception(context.getString(R.string.screenshot_error_no_frame))
                }
            }
            return result
        } finally {
            virtualDisplay?.release()
            imageReader.close()
        }
    }

    /** The RGBA frame as a bitmap; the padding at the end of each row is cut off. */
    fun convert(image: Image): Bitmap {
        val plane = image.planes[0]
        val pixelStride = plane.pixelStride
        val rowPadding = plane.rowStride - pixelStride * image.width
        val bitmap = Bitmap.createBitmap(image.width + rowPadding / pixelStride, image.height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(plane.buffer)
        return if (rowPadding == 0) bitmap else Bitmap.createBitmap(bitmap, 0, 0, image.width, image.height)
    }
}
