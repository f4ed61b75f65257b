/*
 * Drives ChatScreen on a ChatViewModel wired to a real AgentCore whose LLM client talks to an
 * LlmStubServer. viewModel builds the service and coordinator chain on the core, optionally adding
 * a VoiceSession, and open composes ChatScreen in a fresh activity and returns it so a test can
 * feed it activity results. send waits until the send button is shown again before typing, so a
 * second turn never starts while the first is running. The tests cover typed turns, direct tool
 * calls, images, speech input, Markdown replies and tool consent, and @After waits for the last
 * turn to end before stopping the server and closing the database.
 */
package com.lorlarix.osbot.ui.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.performTouchInput
import app.agent.chat.VoiceSession
import app.agent.chat.feedSpeech
import app.callagent.VolcTtsEngine
import app.coroutines.ClientHolder
import app.coroutines.VolcTokenProvider
import app.settings.AsrEngineProvider
import app.settings.VoiceRecognizer
import app.settings.VolcAsrEngine
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import org.robolectric.shadows.ShadowAudioRecord
import stub.volc.VolcSpeechStandIn
import stub.volc.VolcTokenStandIn
import android.util.Base64
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.MessageRole
import java.io.ByteArrayInputStream
import org.robolectric.shadows.ShadowPopupMenu
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import app.agent.ChatAgentService
import app.agent.chat.AgentEventProcessor
import app.agent.chat.ChatCoordinator
import app.agent.chat.ChatResourceManager
import app.calls.data.SettingsDataStore
import app.conversation.AgentCore
import app.conversation.ConversationManager
import app.island.IslandNotifier
import app.tools3.ActiveJobHolder
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import app.agent2.TimerDao
import app.timer.TimerScheduler
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.llm.LlmStubServer

/** The chat screen on a ChatViewModel joined to the agent core, against the stand-in LLM. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    private val server = LlmStubServer()
    private val core = AgentCore(context, server.start())

    /** A tool that says what it was given. Names differ per test: the settings store outlives one. */
    private class EchoTool(override val name: String) : ToolDefinition2 {
        override val id: String? = null
        override val title = "echoes its text"
        override val description = "echoes its text"
        override val tags = emptyList<String>()
        // An object schema with no listed properties, so the tool accepts whatever arguments it is
        // given and echoes them.
        override val parameters = buildJsonObject { put("type", "object") }
        override val isAvailable = true
        override val loadMode = ToolLoadMode.DEFAULT
        // The result is "echo " plus the JsonObject's JSON text, so empty arguments give "echo
        // {}", the text the consent test waits for.
        override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult = ToolSuccess("echo $arguments")
    }

    /**
     * voice is passed to ChatViewModel as its last argument; with null the screen has no
     * VoiceSession.
     */
    private fun viewModel(voice: VoiceSession? = null): ChatViewModel {
        val manager = ConversationManager(core.repository, core.llmSettings)
        val timers = TimerDao(core.db.timerDao())
        val service = ChatAgentService(
            context, core.agent, core.registry, core.permissions, core.repository, manager, core.runner, core.prompts,
            core.llmSettings, core.subAgents, timers, TimerScheduler(context, timers), core.flows, core.agents, ToolHeatPolicy(ToolHeatStore(context))
        )
        val resources = ChatResourceManager(context, IslandNotifier(context))
        val events = AgentEventProcessor()
        return ChatViewModel(
            context, service, core.runner, core.llmSettings, core.permissions, core.flows, ActiveJobHolder(), core.agents,
            core.prompts, core.subAgents, resources, events, ChatCoordinator(service, core.runner, core.llmSettings, resources, events), voice
        )
    }

    private fun open(model: ChatViewModel = viewModel()) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent { ChatScreen(model) } }

    /** Types [text] and presses send once the turn before has finished. */
    private fun send(text: String) {
        waitFor { compose.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("发送").performClick()
    }

    /**
     * Each poll idles the main looper; the 30-second limit has to cover whole turns against the
     * LlmStubServer.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * Matches substrings, so a reply prefix plus part of the text is enough to find a node.
     */
    private fun waitFor(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @After
    fun stop() {
        // The turn stores its last messages after they show; the database closes once it is done.
        waitFor { compose.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
        server.stop()
        core.db.close()
    }

    @Test
    fun aTypedMessageIsSentAndTheRepliesAndToolCardShow() {
        // Registered before the screen opens, so the tool is in the registry when the /tool
        // command runs.
        core.registry.register(EchoTool("echo"))
        open()
        send("你好")
        waitFor("你说：你好")

        // "/tool" followed by a tool name and JSON arguments runs that tool directly, and the
        // reply carries what it returned.
        send("/tool echo {\"text\":\"hi\"}")
        waitFor("工具返回：echo")
        // Searched in the unmerged tree, where the tool card's text nodes are kept as separate
        // nodes.
        waitFor { compose.onAllNodesWithText("echo", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun thePlusOffersCameraAndAlbumAndAPickedImageGoesWithTheMessage() {
        val model = viewModel()
        val activity = open(model)
        waitFor { compose.onAllNodesWithContentDescription("图片").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("图片").performClick()
        // The image button opens a platform PopupMenu rather than a Compose one, so
        // ShadowPopupMenu is polled until it has one.
        waitFor { ShadowPopupMenu.getLatestPopupMenu() != null }
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("拍照", "从相册选择"), (0 until popup.menu.size()).map { popup.menu.getItem(it).title.toString() })
        // Fires the album item's click listener directly through the shadow, in place of a tap on
        // the menu.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_album))

        val picked = Uri.parse("content://com.example.photos/7")
        // The resolver serves these three bytes for the picked URI, so the Base64 check below
        // compares against a known value.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // Choosing the album starts an activity for result; answering it with RESULT_OK and the
        // URI as data completes the pick.
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(picked))
        send("看图")
        waitFor("你说：看图")
        // single also fails the test unless exactly one user message exists.
        val sent = model.immutableUiState.value.messages.single { it.role == MessageRole.USER }
        // Bytes 1, 2, 3 encode with NO_WRAP to "AQID", which must be the image data attached to
        // the sent message.
        assertEquals(Base64.encodeToString(byteArrayOf(1, 2, 3), Base64.NO_WRAP), sent.images!!.single().base64Data)
    }

    @Test
    fun heldToTalkThePartialTextShowsAndTheFinalTextIsSent() {
        val tokens = VolcTokenStandIn()
        val speech = VolcSpeechStandIn()
        // These static URLs point the token provider and the ASR engine at the local servers, and
        // they stay set for later tests in the same JVM.
        VolcTokenProvider.tokenUrl = tokens.tokenUrl
        VolcAsrEngine.WS_URL_BIDIRECTIONAL = speech.asrUrl
        // RECORD_AUDIO is granted so the recognizer may open the audio source.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The default voice mode (the settings store outlives a test that chose another).
        runBlocking { core.settings.dataStore.edit { it.remove(SettingsDataStore.VOICE_MODE) } }
        val tokenProvider = VolcTokenProvider(ClientHolder(HttpClient(OkHttp)))
        val recognizer = VoiceRecognizer(context, AsrEngineProvider(context, tokenProvider), core.llmSettings)
        open(viewModel(VoiceSession(recognizer, VolcTtsEngine(core.settings, tokenProvider), core.llmSettings)))
        val said = "0123456789abcdef".repeat(400)  // two full frames of PCM, so a partial result comes
        // feedSpeech returns a function that is polled below as spoken(), and the wait needs it
        // true together with the partial text on screen.
        val spoken = feedSpeech(recognizer, "$said。")
        try {
            waitFor { compose.onAllNodesWithContentDescription("语音输入").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("语音输入").performClick()
            // A down with no up keeps the press held, so recording goes on while the partial text
            // shows.
            compose.onNodeWithText("按住 说话").performTouchInput { down(center) }
            waitFor("松开发送，上滑取消")
            // The finger is lifted only after the partial result is on screen.
            waitFor { spoken() && compose.onAllNodesWithText(said, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("按住 说话").performTouchInput { up() }
            // The text fed ends in "。" and the sent text checked here ends in ".", so the wait
            // must use the sent form.
            waitFor("你说：$said.")
        } finally {
            // Cleared in finally, so a failed wait does not leave the audio source or the servers
            // running into the next test.
            ShadowAudioRecord.clearSource()
            speech.close()
            tokens.close()
        }
    }

    @Test
    fun anAssistantReplyIsDrawnAsMarkdown() {
        open()
        // One message mixing bold text, a heading, a list, a fenced code block and a table; the
        // reply repeats it, and that reply is rendered as Markdown.
        send("**粗体**在前\n# 标题\n- 条目一\n- 条目二\n```kotlin\nval x = 1\n```\n|列甲|列乙|\n|-|-|\n|格一|格二|")
        // Until the turn ends, the streamed reply shows beside the stored one.
        waitFor { compose.onAllNodesWithText("你说：粗体在前").fetchSemanticsNodes().size == 1 && compose.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
        // "kotlin" is the fence's language label, and the rendered code block shows it as its own
        // text node.
        listOf("标题", "条目一", "条目二", "kotlin", "val x = 1", "列甲", "格二").forEach { compose.onNodeWithText(it).assertExists() }
        // Only the user's own bubble still shows the marks.
        listOf("#", "**", "|").forEach { assertEquals(1, compose.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().size) }
    }

    @Test
    fun theConsentDialogAnswersAnAskEveryTimeTool() {
        core.registry.register(EchoTool("asked"))
        runBlocking {
            // Stores the permission mode map as one JSON entry, so only the tool named "asked"
            // requires consent.
            core.settings.dataStore.edit { it[SettingsDataStore.TOOL_PERMISSION_MODES] = JSONObject().put("asked", "ASK_EVERY_TIME").toString() }
        }
        open()
        send("/tool asked {}")
        // The turn stops at the consent dialog, and the tool runs and replies only after the
        // confirm button is clicked.
        waitFor("工具「asked」请求运行许可")
        compose.onNodeWithText("确认").performClick()
        waitFor("工具返回：echo {}")
    }
}
