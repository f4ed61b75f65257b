/*
 * Drives the call settings and call record Compose screens under Robolectric and checks what they
 * write to or read from their stores. Each test builds a ComponentActivity, sets a screen as its
 * content, then polls through until, which idles the main looper before every check. The first
 * test toggles auto-answer and watches both CallSettings and the AgentCore sub-agent scope. The
 * second stores a call through CallRecordManager first, then goes from the list to that record's
 * detail screen.
 */
package com.lorlarix.osbot.ui.settings.call

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import app.call.settings.CallSettings
import app.conversation.AgentCore
import app.nornedex.CallRecordManager
import app.tools3.ToolRegistry
import app.calls.data.SettingsDataStore
import com.lorlarix.osbot.tools.nornedex.data.CallDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The call settings and call record screens on their ViewModels over the call settings store and the call database. */
@RunWith(RobolectricTestRunner::class)
class CallScreensTest {
    /**
     * The rule launches no activity of its own, so each test builds one with Robolectric and calls
     * setContent on it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Matches any node whose text contains the given text, because substring = true, and passes
     * once at least one such node exists.
     */
    private fun waitFor(text: String) = until { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Polls done for up to 10,000 ms; idling the main Looper first runs whatever was posted there,
     * so queued state updates are visible before done is checked.
     */
    private fun until(done: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    @Test
    fun theAutoAnswerSwitchIsStoredShowsItsDelayAndAddsTheCallAgent() {
        // The core is used only for its subAgents config and its db, which the test closes at the
        // end.
        val core = AgentCore(context, "http://127.0.0.1:9/v1")
        val settings = CallSettings(context)
        val viewModel = CallSettingsViewModel(settings, core.subAgents)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { CallSettingsScreen({}, viewModel) }
        // Waits for the screen to compose before clicking, since the node must exist for
        // onNodeWithText to find it.
        waitFor("来电无人接听时由 AI 代接")
        compose.onNodeWithText("来电无人接听时由 AI 代接").performClick()
        // The delay row is expected to be shown once auto-answer is on.
        waitFor("接听延迟")
        // Reads the first value of the stored autoAnswer flow, so this checks what CallSettings
        // persisted, not only the switch on screen.
        assertTrue(runBlocking { settings.autoAnswer.first() })
        // The switch adds the call sub-agent to the sub-agents config, and turning it off takes it out.
        until { core.subAgents.scope.value.contains("\"call_agent\"") }
        compose.onNodeWithText("来电无人接听时由 AI 代接").performClick()
        until { !core.subAgents.scope.value.contains("\"call_agent\"") }
        core.db.close()
    }

    @Test
    fun aStoredCallIsListedAndOpensWithItsSummaryAndTranscript() {
        // A file-backed Room database named call_database; the manager writes through its DAO.
        val db = Room.databaseBuilder(context, CallDatabase::class.java, "call_database").build()
        val manager = CallRecordManager(db.callRecordDao())
        // runBlocking makes start, the one CALLER line and finish all complete before the
        // ViewModel exists, so the list loads an already stored call.
        runBlocking {
            manager.startRecord("10086", "客服", "INCOMING")
            manager.addRecord("CALLER", "明天的会改到几点？")
            manager.finishRecord("已告知会议改到4点", null, null)
        }
        val viewModel = CallRecordsViewModel(manager)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // open holds the tapped record's id: null shows the list, and the list's item callback
            // sets it, which switches to CallRecordScreen for that id.
            var open by remember { mutableStateOf<String?>(null) }
            val id = open
            if (id == null) CallRecordListScreen({}, { open = it }, viewModel) else CallRecordScreen(id, {}, manager, ToolRegistry(SettingsDataStore(context)))
        }
        waitFor("客服")
        // The stored call's entry is expected to carry the label AI接听 as well as the name.
        compose.onNodeWithText("AI接听").assertExists()
        compose.onNodeWithText("客服").performClick()
        // The detail screen must show the summary heading, the caller's line and the summary text
        // passed to finishRecord.
        waitFor("通话总结")
        waitFor("明天的会改到几点？")
        compose.onNodeWithText("已告知会议改到4点").assertExists()
        db.close()
    }
}
