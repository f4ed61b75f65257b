/*
 * Exercises JsonConfigEditorScreen through one SettingsViewModel on an AgentCore, with kind 1
 * opening the sub-agent config and kind 0 the MCP server config. save replaces the editor's whole
 * text and clicks save, then each test waits for the screen's status message and checks what the
 * core's managers hold afterwards.
 */
package com.lorlarix.osbot.ui.settings

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import app.conversation.AgentCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sub-agents and MCP JSON editors on SettingsViewModel over the agent core's managers. */
@RunWith(RobolectricTestRunner::class)
class ConfigEditorsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val core = AgentCore(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/v1")
    private val viewModel = SettingsViewModel(core.llmSettings, core.repository, core.flows)

    @After
    fun close() = core.db.close()

    private fun open(kind: Int) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { JsonConfigEditorScreen(kind, {}, viewModel) }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun save(text: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.onNodeWithText("保存").performClick()
    }

    @Test
    fun theSubAgentsConfigOpensRefusesMalformedJsonAndRegistersASavedAgent() {
        // Loads the config first so the editor opens showing the existing web_researcher entry.
        core.subAgents.reloadConfig()
        open(1)
        waitFor("web_researcher")
        // Unclosed JSON must bring up the format error message instead of being saved.
        save("{\"agents\": [")
        waitFor("JSON 格式错误")
        save("{\"agents\": [{\"name\": \"noter\", \"description\": \"记笔记\", \"enabled\": true, \"promptTxt\": \"记下要点\"}]}")
        waitFor("配置已保存")
        // The saved list replaces the old one, so web_researcher is gone and noter is the only
        // agent left.
        assertEquals(listOf("noter"), core.subAgents.subAgentsConfig?.agents?.map { it.name })
    }

    @Test
    fun anMcpServerWithoutUrlIsRefusedAndNothingIsStored() {
        open(0)
        // A server entry with only a name lacks a url and is refused.
        save("{\"servers\": [{\"name\": \"home\"}]}")
        waitFor("缺少 url")
        // The refusal happens before anything is written, so the config file does not exist.
        assertEquals(false, core.llmSettings.personalMcpManager.configFile.exists())
    }
}
