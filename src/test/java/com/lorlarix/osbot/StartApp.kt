/*
 * Runs the whole app under Robolectric as a start command rather than a check. It starts the LLM,
 * OTA and Mijia servers, points the app at them and launches MainActivity. Every wait drains the
 * main looper through idleUntil, and readiness is judged from content descriptions in the
 * semantics tree. After an optional message round trip, texts walks the unmerged tree to print
 * each string, and the decor view is drawn into a PNG before the servers stop.
 */
package com.lorlarix.osbot

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.auth2.MIoTHttpClient
import com.lorlarix.osbot.ui.settings.otaCheckEndpoint
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stub.llm.LlmStubServer
import stub.mijia.MijiaCloudStandIn
import stub.ota.OtaStandInServer

/**
 * The start command (README): launches MainActivity through OSbotApplication under Robolectric,
 * with the stand-in LLM, OTA server and Mijia cloud on loopback; -Dnavigate_to opens a route, -Dmessage is typed and sent.
 * It prints the texts on screen and saves a screenshot (-Dscreenshot, default target/start-app.png).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class, qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
class StartApp {
    /**
     * An empty rule opens no activity; ActivityScenario launches MainActivity below, and the rule
     * is only used to query and drive its Compose tree.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun sendVisible() = compose.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty()

    private fun chatShown() = compose.onAllNodesWithContentDescription("后台任务").fetchSemanticsNodes().isNotEmpty()

    /**
     * Throws after 60 s. Before each check the main looper is drained, so work posted to the main
     * thread runs between polls instead of waiting for the test.
     */
    private fun idleUntil(condition: () -> Boolean) = compose.waitUntil(60_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Pre-order walk: the node's Text entries, then its EditableText when non-empty, then its
     * children's texts; e.g. a node with Text ["a"], empty edit text and one child with Text ["b"]
     * yields ["a", "b"].
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText).let { if (it.isNullOrEmpty()) emptyList() else listOf(it.text) } +
            node.children.flatMap { texts(it) }

    @Test
    fun start() {
        val server = LlmStubServer()
        val ota = OtaStandInServer()
        otaCheckEndpoint = ota.start() + "/ota/stable"
        // The OTA endpoint is set before the app starts, and MijiaCloudStandIn is built afterwards
        // because it takes the app; both happen before the activity launches.
        val app = startApp(server.start())
        val mijia = MijiaCloudStandIn(app)
        MIoTHttpClient.baseUrl = mijia.start()
        val intent = Intent(app, MainActivity::class.java)
        val route = System.getProperty("navigate_to")
        // Without -Dnavigate_to no extra is put, and the wait below treats that like the chat
        // route.
        route?.let { intent.putExtra("navigate_to", it) }
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        // Another route is shown once the chat has left and the page has text.
        if (route == null || route == "chat") idleUntil { sendVisible() } else idleUntil { !chatShown() && texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).isNotEmpty() }
        compose.waitForIdle()
        System.getProperty("message")?.let { message ->
            compose.onNode(hasSetTextAction()).performTextInput(message)
            compose.onNodeWithContentDescription("发送").performClick()
            // The send node disappears while the reply is pending and comes back when it is done,
            // so both waits are needed to get past the whole reply.
            idleUntil { !sendVisible() }
            idleUntil { sendVisible() }
        }
        println("Texts on screen:")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        // Made absolute so the printed path shows where the relative default landed; mkdirs
        // creates the folder when it is missing.
        val file = File(System.getProperty("screenshot") ?: "target/start-app.png").absoluteFile
        file.parentFile.mkdirs()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality argument has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: $file")
        server.stop()
        ota.stop()
        mijia.stop()
    }
}
