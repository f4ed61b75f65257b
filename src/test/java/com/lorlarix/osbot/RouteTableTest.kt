package com.lorlarix.osbot

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.lorlarix.osbot.ui.settings.otaCheckEndpoint
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stub.llm.LlmStubServer
import stub.ota.OtaStandInServer

/** The route table in the started app: from the chat's settings button to a settings page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class)
@LazyApplication(LazyLoad.ON)
class RouteTableTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = LlmStubServer()
    private val ota = OtaStandInServer()

    @After
    fun stop() {
        server.stop()
        ota.stop()
    }

    /**
     * Each poll idles the main looper first, so posted work has run before matches is checked.
     */
    private fun waitFor(matches: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        matches()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theSettingsButtonOpensTheMenuAndItsLlmRowThePageWithTheStoredFields() {
        // This is set before startApp and the launch, so the endpoint is already in place when the
        // app starts.
        otaCheckEndpoint = ota.start() + "/ota/stable"
        val baseUrl = server.start()
        startApp(baseUrl)
        ActivityScenario.launch(MainActivity::class.java)
        waitFor { compose.onAllNodesWithContentDescription("设置").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("设置").performClick()
        waitFor { shown("调试模式") }
        // The debug-mode row may be off screen, so it is scrolled into view before the click.
        compose.onNodeWithText("调试模式").performScrollTo().performClick()
        waitFor { shown("大模型") }
        compose.onNodeWithText("大模型").performClick()
        // stub-model is the name startApp stores, so a text field holding it shows the page loaded
        // the stored settings.
        waitFor { compose.onAllNodes(hasSetTextAction() and hasText("stub-model")).fetchSemanticsNodes().isNotEmpty() }
        // The base URL field must hold exactly the address returned by server.start().
        compose.onNode(hasSetTextAction() and hasText(baseUrl)).assertExists()
    }
}
