/*
 * Composes single settings screens in new activities on a SettingsViewModel over an AgentCore,
 * then clicks through them and checks callbacks and stored values. tap finds a node by its text
 * that also has a click action, scrolls to it and clicks, so rows outside the viewport are still
 * reached. The consent test works on CtaPrefs' SharedPreferences and the StatefulContent root, not
 * on the view model.
 */
package com.lorlarix.osbot.ui.settings

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.conversation.AgentCore
import app.di2.StatefulContent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.CtaPrefs

/** The settings menu, the lab and withdrawing consent, on the real stores. */
@RunWith(RobolectricTestRunner::class)
class SettingsMenuTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    private val core = AgentCore(context, "http://127.0.0.1:1/v1")
    private val viewModel = SettingsViewModel(core.llmSettings, core.repository, core.flows)

    private fun open(content: @Composable () -> Unit) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction())

    private fun tap(text: String) = button(text).performScrollTo().performClick()

    @After
    fun close() = core.db.close()

    @Test
    fun eachMenuRowCallsItsOwnCallback() {
        val called = mutableListOf<String>()
        val names = listOf("back", "account", "debug", "mcp", "agents", "tools", "xiaomi", "voice", "credentials", "lab", "privacy", "about")
        // One callback per name, each appending its name, so the order of called matches the order
        // of the taps.
        val cb = names.map { n -> { called += n; Unit } }
        open { SettingsNavGroup(cb[0], cb[1], cb[2], cb[3], cb[4], cb[5], cb[6], cb[7], cb[8], cb[9], cb[10], cb[11], viewModel) }
        // Eleven row texts, tapped in order; "back" has no row here, which is why the check drops
        // the first name.
        val rows = listOf("我的账号", "调试模式", "MCP 服务器", "SubAgent 配置", "工具", "米家", "语音引擎", "凭据管理", "实验室", "隐私", "版本信息")
        rows.forEach(::tap)
        assertEquals(names.drop(1), called)
    }

    @Test
    fun aLabToggleStoresItsGroupForTheToolRegistryAndShowsTheGroupsEntries() {
        var opened = 0
        open { LlmProfilesScreen({}, {}, {}, { opened++ }, {}, viewModel) }
        // The switch is the toggleable node whose sibling carries the lab entry's label.
        compose.onNode(isToggleable() and hasAnySibling(hasText("启用 React Native 工具"))).performScrollTo().performClick()
        // Switching the entry on stores the react_native group in the first-time approved tools
        // set.
        waitFor { "react_native" in runBlocking { core.settings.firstTimeApprovedToolsSetFlow.first() } }
        tap("小程序管理")
        // The row must call the fourth callback, and call it exactly once.
        assertEquals(1, opened)
    }

    @Test
    fun withdrawingAfterTheCheckboxClearsTheStoredConsent() {
        val prefs = CtaPrefs(context).prefs
        // commit writes synchronously, so consent is stored before the screen reads it.
        prefs.edit().putBoolean("cta_accepted", true).commit()
        open { StatefulContent {} }
        button("撤回同意").performClick()
        // The checkbox is ticked before the final withdraw button is clicked.
        compose.onNode(isToggleable()).performClick()
        button("撤回").performClick()
        // Waits for the key to be removed outright, not just set to false; the last assert then
        // sees the default false.
        waitFor { !prefs.contains("cta_accepted") }
        compose.onNodeWithText("已撤回同意，OSbot 将退出").assertExists()
        assertFalse(prefs.getBoolean("cta_accepted", false))
    }
}
