/*
 * Runs take_screenshot from the application's tool registry on a background dispatcher while the
 * test plays the system's part. It catches the activity the tool starts, feeds the consent result
 * into MainActivity, and builds ScreenCaptureService by hand if that service was started. The two
 * shadows from ScreenProjectionShadows supply a projection and frames of a single colour. Native
 * graphics mode lets the returned PNG be decoded and its pixels read. A cancelled consent must
 * give a failure, and an accepted one an image the size of the display.
 */
package app.mcp

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.util.Base64
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.ToolFailure
import app.tools3.ToolRegistry
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.MainActivity
import com.lorlarix.osbot.OSbotApplication
import com.lorlarix.osbot.service.screenshot.ScreenCaptureService
import com.lorlarix.osbot.startApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stub.llm.LlmStubServer

/** take_screenshot from the app's tool registry: MainActivity asks for the consent, ScreenCaptureService captures. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class, shadows = [ShadowScreenProjection::class, ShadowFrameImageReader::class])
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotToolTest {
    private val server = LlmStubServer()

    @After
    fun stop() {
        server.stop()
        System.clearProperty("xiaomi.account.name")
    }

    /** Calls the tool and answers the consent request it opens with [resultCode], as the system's dialog would. */
    private fun screenshot(app: OSbotApplication, resultCode: Int): ToolResult = runBlocking {
        val tool = (app.component.toolRegistryProvider.get() as ToolRegistry).getTool("take_screenshot")!!
        // The tool waits for the consent, so it runs on Dispatchers.Default, leaving the
        // runBlocking thread free to answer the consent.
        val call = async(Dispatchers.Default) { tool.execute(JsonObject(emptyMap()), ExecutionContext("u", "s", PermissionManager(app))) }
        var opened: Intent? = null
        // Polls every 10 ms until the tool has started an activity. MainActivity is then launched
        // with that intent.
        while (opened == null) { delay(10); opened = shadowOf(app).nextStartedActivity }
        val activity = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        // MainActivity asks for consent with startActivityForResult. That request is answered with
        // resultCode and a Binder as the projection extra.
        val consent = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(consent, resultCode, Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, Binder()))
        // The capture service, if the answer started it (the app start has started CloudKit's before).
        generateSequence { shadowOf(app).nextStartedService }.find { it.component?.className == ScreenCaptureService::class.java.name }
            ?.let { Robolectric.buildService(ScreenCaptureService::class.java, it).create().startCommand(0, 1) }
        // The tool's result is awaited only after the consent answer and any capture service
        // start.
        call.await()
    }

    @Test
    fun theScreenComesBackOnlyOnceTheUserConsents() {
        val app = startApp(server.start())
        assertEquals("未获得屏幕录制授权", (screenshot(app, Activity.RESULT_CANCELED) as ToolFailure).error)

        // The second call, this time accepted, returns exactly one image.
        val image = (screenshot(app, Activity.RESULT_OK) as ToolSuccess).images!!.single()
        val png = Base64.decode(image.base64Data, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        val screen = app.resources.displayMetrics
        // The decoded size must equal the display metrics.
        assertEquals(listOf(screen.widthPixels, screen.heightPixels), listOf(bitmap.width, bitmap.height))
        // COLOR is an ARGB int. Getting it back after PNG decoding shows the frame's RGBA bytes
        // were read in the right order.
        assertEquals(ShadowFrameImageReader.COLOR, bitmap.getPixel(bitmap.width - 1, bitmap.height - 1))
    }
}
