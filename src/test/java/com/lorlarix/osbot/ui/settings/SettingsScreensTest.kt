/*
 * Composes each settings screen on its ViewModel with real stores built from one AgentCore, then
 * checks that what is entered on screen is what other parts of the app read back, such as the chat
 * config, the tool permission map, the credential store and the prompt. field picks the n-th
 * editable text node, and retype scrolls to it, clears it and types, so field indexes follow the
 * order the fields appear on each screen. waitFor idles the main looper on each poll and re-reads
 * the stores until the condition holds or 10 seconds pass. @After closes the core's database.
 */
package com.lorlarix.osbot.ui.settings

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import app.agent2.AccountRepository
import app.browser.CredentialStore
import app.callagent.VoiceCatalog
import app.calls.data.SettingsDataStore
import app.conversation.AgentCore
import app.ota.OtaManager
import app.ota.VersionChecker
import app.ota.ui.OtaDialog
import app.ota2.PreferenceKeys
import app.ota2.otaDataStore
import app.rn.RNAppRepository
import app.rn.RNBundleManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stub.ota.OtaStandInServer

/** The settings screens on their ViewModels, built on the real stores as the app's container builds them. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    private val core = AgentCore(context, "http://127.0.0.1:1/v1")

    private fun open(content: @Composable () -> Unit) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun retype(index: Int, text: String) = field(index).run {
        performScrollTo()
        performTextClearance()
        performTextInput(text)
    }

    @After
    fun close() = core.db.close()

    @Test
    fun llmSettingsSavedOnScreenReachTheChatTurnsConfigAndBadNumbersKeepTheStoredOnes() {
        // A temperature is stored first so the check below can show it survives invalid input on
        // screen.
        runBlocking { core.settings.dataStore.edit { it[SettingsDataStore.TEMPERATURE] = 0.3f } }
        open { LlmSettingsScreen({}, SettingsViewModel(core.llmSettings, core.repository, core.flows)) }
        waitFor { compose.onAllNodesWithText("http://127.0.0.1:1/v1").fetchSemanticsNodes().isNotEmpty() }
        retype(0, "http://127.0.0.1:9/v1")
        retype(2, "other-model")
        // "abc" in field 5 cannot be parsed as a number, and the last assertion shows the
        // temperature stays at the stored 0.3.
        retype(5, "abc")
        retype(6, "2048")
        compose.onNodeWithText("保存").performScrollTo().performClick()
        // maxOutput reaching 2048 marks that the save has been written.
        waitFor { runBlocking { core.settings.maxOutput.first() } == 2048 }
        // The config is read back through LlmSettings.observeConfig, not from the raw data store.
        val config = runBlocking { core.llmSettings.observeConfig("").first() }
        assertEquals("http://127.0.0.1:9/v1", config.baseUrl)
        assertEquals("other-model", config.model)
        assertEquals(0.3, config.temperature, 0.001)
    }

    @Test
    fun aToolsPermissionModeChosenOnScreenIsWhatTheExecutorReadsAndResetForgetsIt() {
        core.registry.register(object : ToolDefinition2 {
            override val id: String? = null
            override val name = "probe"
            override val title = "probe"
            override val description = "probes"
            override val tags = emptyList<String>()
            override val parameters = buildJsonObject { put("type", "object") }
            override val isAvailable = true
            override val loadMode = ToolLoadMode.DEFAULT
            override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult = ToolSuccess("ok")
        })
        open { ToolManagementScreen({}, ToolManagementViewModel(core.registry, core.llmSettings)) }
        waitFor { compose.onAllNodesWithText("probes").fetchSemanticsNodes().isNotEmpty() }
        // The tool's row is found by a content description equal to the tool's name.
        compose.onNodeWithContentDescription("probe").performClick()
        compose.onNodeWithText("每次询问").performClick()
        // The chosen mode is stored in the permission map under the tool's name as ASK_EVERY_TIME.
        waitFor { runBlocking { core.settings.toolPermissionModesMap.first() }?.get("probe") == "ASK_EVERY_TIME" }

        compose.onNodeWithText("重置工具权限").performClick()
        compose.onNodeWithText("重置").performClick()
        // After the reset is confirmed, the whole map reads as null, not as an empty map.
        waitFor { runBlocking { core.settings.toolPermissionModesMap.first() } == null }
    }

    @Test
    fun aCredentialAddedOnScreenIsStoredForTheBrowserOnlyWithEveryField() {
        val store = CredentialStore(context)
        open { CredentialManagementScreen({}, CredentialManagementViewModel(store)) }
        compose.onNodeWithContentDescription("添加凭据").performClick()
        field(0).performTextInput("me")
        field(1).performTextInput("example.com")
        // OK stays disabled until the third field, which holds the password, has text.
        compose.onNodeWithText("OK").assertIsNotEnabled()
        field(2).performTextInput("secret")
        compose.onNodeWithText("OK").performClick()
        // The credential is stored under the site typed into field 1.
        waitFor { store.getCredential("example.com")?.password == "secret" }
        assertEquals("me", store.getCredential("example.com")?.username)
        compose.onNodeWithText("me").assertExists()
    }

    @Test
    fun voiceSettingsChosenOnScreenLandInTheSettingsStore() {
        open { VoiceSettingsScreen({}, SettingsViewModel(core.llmSettings, core.repository, core.flows)) }
        compose.onNode(isToggleable()).performClick()
        // Picks the second catalog voice, whose id is also the text clicked in the list below.
        val voice = VoiceCatalog.VOICES[1].id
        compose.onNodeWithText("选择音色").performClick()
        compose.onNodeWithText(voice).performClick()
        waitFor { runBlocking { core.settings.ttsSpeakerFlow.first() } == voice }
        // The toggle clicked above stores VOICE_ENABLED as true.
        assertEquals(true, runBlocking { core.settings.dataStore.data.first()[SettingsViewModel.VOICE_ENABLED] })
    }

    @Test
    fun anRnAppIsSwitchedOffInItsMetaFileAndOpensAsABuiltBundle() {
        val repository = RNAppRepository(context)
        // Creates one app with a minimal bundle source, so apps.value holds a single entry.
        repository.createApp("demo", "a demo", "module.exports = function App() { return null; };")
        var opened: Pair<String, String>? = null
        open { RNAppManagementScreen({}, { module, bundle -> opened = module to bundle }, {}, RNAppManagementViewModel(repository, RNBundleManager(context))) }
        compose.onNode(isToggleable()).performClick()
        waitFor { repository.apps.value.single().enabled == false }
        // The enabled flag is written to the app's meta.json, not only to the in-memory list.
        assertTrue(File(repository.getAppsDir(), "demo/meta.json").readText().contains("\"enabled\":false"))

        compose.onNodeWithText("demo").performClick()
        waitFor { opened != null }
        // Opening the app passes OSBotDefault as the module and the path of a bundle file that
        // holds the app's source.
        assertEquals("OSBotDefault", opened!!.first)
        assertTrue(File(opened!!.second).readText().contains("function App()"))
    }

    @Test
    fun theAccountScreenSendsTheLoginIntentWithoutAnAccountAndShowsTheSignedInOne() {
        val repository = AccountRepository(context)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AccountScreen({}, AccountViewModel(repository)) }
        compose.onNodeWithText("登录").performClick()
        // With no account present, the button starts the platform's add-account activity.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).nextStartedActivity.action)

        // The account name is set as a system property before refreshAccount, and it is cleared in
        // finally so later tests start without an account.
        System.setProperty("xiaomi.account.name", "1234567")
        try {
            repository.refreshAccount()
            waitFor { compose.onAllNodesWithText("1234567").fetchSemanticsNodes().isNotEmpty() }
        } finally {
            System.clearProperty("xiaomi.account.name")
        }
    }

    @Test
    fun clearDataOnTheSettingsScreenEmptiesEveryConversation() {
        // One message in conversation c1, so there is something to clear.
        runBlocking { core.repository.saveMessage(Message("m1", MessageRole.USER, "hello"), "c1") }
        open { SettingsScreen({}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, SettingsViewModel(core.llmSettings, core.repository, core.flows)) }
        compose.onNodeWithText("清除数据").performScrollTo().performClick()
        compose.onNodeWithText("OK").performClick()
        waitFor { runBlocking { core.repository.observeMessages("c1").first() }.isEmpty() }
    }

    @Test
    fun theCheckFrequencyChosenOnScreenPicksTheChannelTheUpdateCheckReadsAndTheOfferIsPrompted() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The active network is marked as having internet and as validated, so the update check
        // sees a working connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val server = OtaStandInServer()
        // otaCheckEndpoint is set to the stable path, while a release is published only on the
        // stable-weekly path, so the dialog can appear only if the weekly choice changed the path
        // that was read.
        otaCheckEndpoint = server.start() + "/ota/stable"
        server.publish("/ota/stable-weekly", "9.1.0", 91, "weekly build")
        val manager = OtaManager(context, VersionChecker(HttpClient(OkHttp)), PreferenceKeys(context))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            OtaCheckFrequencySection(PreferenceKeys(context), rememberCoroutineScope())
            OtaDialog(manager)
        }
        compose.onNodeWithText("每周").performClick()
        waitFor { runBlocking { context.otaDataStore.data.first()[PreferenceKeys.otaCheckFrequencyKey] } == "WEEKLY" }
        try {
            // The check runs to its end before the server stops, and finally stops the server even
            // if the check throws.
            runBlocking { manager.checkForUpdate() }
        } finally {
            server.stop()
        }
        // waitForIdle lets OtaDialog react to the check before the latest AlertDialog's title is
        // read.
        compose.waitForIdle()
        assertEquals("发现新版本 9.1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun thePromptSavedInTheEditorIsWhatTheAgentReadsAndResetBringsTheBundledOneBack() {
        open { SimpleSettingsScreen({}, SettingsViewModel(core.llmSettings, core.repository, core.flows)) }
        // Field 0 is the prompt editor.
        field(0).run {
            performTextClearance()
            performTextInput("You are a terse assistant.")
        }
        compose.onNodeWithText("保存").performClick()
        // Checked with startsWith, since the assertion requires only that promptFlow's value
        // begins with the saved text.
        waitFor { core.prompts.promptFlow.value.startsWith("You are a terse assistant.") }

        compose.onNodeWithText("恢复默认").performClick()
        // Reset puts readBundledPrompt's text back at the start of promptFlow.
        waitFor { core.prompts.promptFlow.value.startsWith(core.prompts.readBundledPrompt()) }
    }
}
