/*
 * Turns one take_screenshot call into a wait on the user. The suspended call is parked in
 * ScreenCaptureHolder.pending, and MainActivity is started with the capture request extra. The
 * holder later resumes the call with a file path or a failure. On success the PNG is read back and
 * measured without decoding its pixels, then returned both as text and as a base64 image.
 */
package app.mcp

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.MainActivity
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.ImageContent
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * take_screenshot: asks the user for the MediaProjection consent (through MainActivity), then
 * ScreenCaptureService takes one frame of the screen, which is returned as a PNG image.
 */
class ScreenshotTool(val context: Context) : ToolDefinition2 {
    override val id: String? = null
    override val name: String = "take_screenshot"
    override val title: String = "截取当前屏幕画面并返回图片（每次截图需用户授权屏幕录制）"
    override val description: String get() = title
    override val tags: List<String> = emptyList()
    override val isAvailable: Boolean = true
    override val loadMode: ToolLoadMode = ToolLoadMode.ON_DEMAND
    override val parameters: JsonObject = buildJsonObject {
        put("type", "object")
        put("properties", buildJsonObject {})
    }

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
        Log.d("ScreenshotTool", "Requesting screen capture consent")
        val path = try {
            // The continuation is stored before the activity starts, so a result that arrives
            // quickly still finds it.
            suspendCancellableCoroutine<String> { cont ->
                ScreenCaptureHolder.pending = cont
                // Fails the call after 60 s; resuming a call that already ended throws, which is
                // ignored.
                thread {
                    // The timer thread is not stopped when the call finishes early; it always
                    // sleeps the full 60 seconds, and the same 60 fills the timeout message.
                    Thread.sleep(60000L)
                    try {
                        cont.resumeWith(Result.failure(Exception(this.context.getString(R.string.screenshot_timeout, 60))))
                    } catch (ignored: Exception) {
                    }
                }
                // FLAG_ACTIVITY_NEW_TASK is needed because the tool holds a plain Context, not an
                // Activity.
                this.context.startActivity(
                    Intent(this.context, MainActivity::class.java)
                        .putExtra(ScreenCaptureHolder.EXTRA_REQUEST, true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        } catch (e: CancellationException) {
            // This catch comes first because CancellationException is itself an Exception;
            // cancellation must propagate instead of becoming a tool failure.
            throw e
        } catch (e: Exception) {
            return ToolFailure(e.message ?: this.context.getString(R.string.screenshot_failed), false)
        }
        val bytes = File(path).readBytes()
        // With inJustDecodeBounds only the width and height are read into the options, and no
        // bitmap is allocated.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val image = ImageContent(Base64.encodeToString(bytes, Base64.NO_WRAP), "image/png", bounds.outWidth, bounds.outHeight)
        return ToolSuccess("已截取屏幕（${bounds.outWidth}x${bounds.outHeight}）：$path", images = listOf(image))
    }
}
