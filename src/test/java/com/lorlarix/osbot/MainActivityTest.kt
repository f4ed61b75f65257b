/*
 * Launches MainActivity on the app prepared by startApp and drives its Compose chat screen against
 * LlmStubServer, finding replies and tool cards by their text. Every wait idles the main looper
 * inside compose.waitUntil, so work posted there moves forward while polling, and gives up after
 * 20 seconds. The tests cover a chat turn with its tool card, the security center's consent
 * result, the login dialog shown when no account is signed in, and a CredentialManager request
 * answered through its dialog.
 */
package com.lorlarix.osbot

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.browser.CredentialManager
import com.lorlarix.osbot.tools.browser.Credential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import storage.CtaPrefs
import stub.llm.LlmStubServer

/** MainActivity launched as the launcher does, on the started app, against the stand-in LLM. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class)
@LazyApplication(LazyLoad.ON)
class MainActivityTest {
    /**
     * An empty compose rule attaches to whatever activity ActivityScenario launches, so each test
     * launches its own.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = LlmStubServer()

    /**
     * Clears the account property that startApp sets, so a later test in the same JVM does not
     * start signed in.
     */
    @After
    fun stop() {
        server.stop()
        System.clearProperty("xiaomi.account.name")
    }

    /**
     * substring and the unmerged tree let the text match inside a larger bubble or a child node.
     */
    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Types [text] and presses send once the turn before has finished. */
    private fun send(text: String) {
        // Waiting for the send button orders each message after the previous turn, as send's own
        // doc requires.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("发送").performClick()
    }

    @Test
    fun aMessageTypedOnTheChatRouteGetsTheReplyAndAToolCard() {
        startApp(server.start())
        ActivityScenario.launch(MainActivity::class.java)
        // With an account set, no dialog should appear at launch.
        assertNull(ShadowDialog.getLatestDialog())
        send("你好")
        waitFor("你说：你好")
        // The stored turn replaces the message shown while it was queued.
        assertEquals(1, compose.onAllNodesWithText("你好").fetchSemanticsNodes().size)

        send("/tool get_current_time {}")
        waitFor("工具返回：")
        // The tool name is waited for separately from the returned-result text.
        waitFor("get_current_time")
    }

    @Test
    fun theToolCardEndsCompletedOnceTheToolReturns() {
        startApp(server.start())
        ActivityScenario.launch(MainActivity::class.java)
        send("/tool get_current_time {}")
        waitFor("工具返回：")
        // Both must hold in the same poll: the card's completed icon and the send button, which
        // shows once the turn is over.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithContentDescription("完成", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty()
        }
        // The card's pulsing stop button is gone (the bar's own shows only while a turn runs).
        assertEquals(0, compose.onAllNodesWithContentDescription("停止", useUnmergedTree = true).fetchSemanticsNodes().size)
    }

    /** The security center is present: rejected, the activity closes; asked again and accepted, the chat shows. */
    @Test
    fun theSecurityCentersConsentAnswerIsHandled() {
        val app = startApp(server.start())
        // Registering an activity for this action in that package makes the security center
        // resolvable through the package manager.
        val declare = Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE_NEW").setPackage("com.miui.securitycenter")
        shadowOf(app.packageManager).addResolveInfoForIntent(declare, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.miui.securitycenter"; name = "Declare" }
        })
        // Checks that the activity asked for a result with the declare action, then delivers code
        // as that result.
        fun answer(scenario: ActivityScenario<MainActivity>, code: Int) = scenario.onActivity {
            val asked = shadowOf(it).nextStartedActivityForResult
            assertEquals(declare.action, asked.intent.action)
            shadowOf(it).receiveResult(asked.intent, code, null)
        }
        val rejected = ActivityScenario.launch(MainActivity::class.java)
        // Answered with result code 666, the activity must be finishing.
        answer(rejected, 666)
        rejected.onActivity { assertEquals(true, it.isFinishing) }

        val accepted = ActivityScenario.launch(MainActivity::class.java)
        answer(accepted, 1)
        // Acceptance is stored as the cta_accepted flag in CtaPrefs, and the flag defaults to
        // false when absent.
        assertEquals(true, CtaPrefs(app).prefs.getBoolean("cta_accepted", false))
        send("你好")
        waitFor("你说：你好")
    }

    @Test
    fun withoutAnAccountTheLoginDialogShowsAndItsButtonAsksForTheLogin() {
        startApp(server.start(), account = null)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Idles the main looper so the dialog from launch is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(true, dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        lateinit var login: android.content.Intent
        // The button's effect is read as the next activity the scenario's activity started.
        scenario.onActivity { login = shadowOf(it).nextStartedActivity }
        assertEquals("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN", login.action)
        assertEquals("com.xiaomi.account", login.`package`)
    }

    @Test
    fun aBrowserCredentialRequestIsAnsweredInItsDialog() {
        val app = startApp(server.start())
        ActivityScenario.launch(MainActivity::class.java)
        val manager = app.component.credentialManagerProvider.get() as CredentialManager
        // requestCredential suspends until the dialog answers, so it runs on IO while the test
        // fills in the dialog.
        val answer = CoroutineScope(Dispatchers.IO).async { manager.requestCredential("login.example", null) }
        waitFor("login.example")
        // Each field is found by its label text combined with a text-input action, so a plain
        // label node does not match.
        compose.onNode(hasText("用户名") and hasSetTextAction()).performTextInput("ann")
        compose.onNode(hasText("密码") and hasSetTextAction()).performTextInput("s3cret")
        compose.onNodeWithText("确认").performClick()
        // The 10 second timeout stops the test from hanging if the answer never arrives.
        assertEquals(Credential("ann", "s3cret"), runBlocking { withTimeout(10_000) { answer.await() } })
    }
}
