/*
 * Drives the agent list and an agent's chat through Compose with a real AgentCore whose LLM client
 * talks to an LlmStubServer started for each test instance. chatViewModel wires a ChatAgentService
 * and a ChatCoordinator from the same core, so text sent on screen goes through core.runner and is
 * stored in the core's database. Every wait goes through waitFor, which idles the main looper on
 * each poll so that work posted to it runs between checks. @After stops the server before closing
 * the database.
 */
package com.lorlarix.osbot.ui.agent

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.agent.ChatAgentService
import app.agent.chat.AgentEventProcessor
import app.agent.chat.ChatCoordinator
import app.agent.chat.ChatResourceManager
import app.agent2.TimerDao
import app.conversation.AgentCore
import app.conversation.ConversationManager
import app.island.IslandNotifier
import app.timer.TimerScheduler
import app.tools3.ActiveJobHolder
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import com.lorlarix.osbot.ui.chat.ChatViewModel
import app.agent.event.UserInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.llm.LlmStubServer

/** The agent list and the agent chat on their ViewModels over the agent core, against the stand-in LLM. */
@RunWith(RobolectricTestRunner::class)
class AgentScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    private val server = LlmStubServer()
    /**
     * server.start() returns the base URL handed to the core's LLM client, as the settings tests
     * hand a fixed URL.
     */
    private val core = AgentCore(context, server.start())

    /**
     * Builds a new ChatViewModel on each call; the ChatCoordinator is given the same
     * ChatAgentService, ChatResourceManager and AgentEventProcessor that the view model receives,
     * so both see the same instances.
     */
    private fun chatViewModel(): ChatViewModel {
        val timers = TimerDao(core.db.timerDao())
        val service = ChatAgentService(
            context, core.agent, core.registry, core.permissions, core.repository, ConversationManager(core.repository, core.llmSettings), core.runner,
            core.prompts, core.llmSettings, core.subAgents, timers, TimerScheduler(context, timers), core.flows, core.agents, ToolHeatPolicy(ToolHeatStore(context))
        )
        val resources = ChatResourceManager(context, IslandNotifier(context))
        val events = AgentEventProcessor()
        return ChatViewModel(
            context, service, core.runner, core.llmSettings, core.permissions, core.flows, ActiveJobHolder(), core.agents,
            core.prompts, core.subAgents, resources, events, ChatCoordinator(service, core.runner, core.llmSettings, resources, events)
        )
    }

    @After
    fun stop() {
        server.stop()
        core.db.close()
    }

    /**
     * Polls for up to 10 seconds; without idling the main looper, work posted to it may not run
     * while the test thread waits.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    @Test
    fun theBundledAgentIsListedAndOpensItsOwnChat() {
        // Robolectric lists asset folders recursively, so the bundled agent is put where AgentManager's extraction would put it.
        val dir = java.io.File(context.getExternalFilesDir(null)!!.parentFile, "agents/researcher").apply { mkdirs() }
        for (name in listOf("config.json", "prompt.txt")) dir.resolve(name).writeBytes(context.assets.open("agents/researcher/$name").readBytes())
        // initialize runs only after both files are written, so it reads the finished folder.
        core.agents.initialize()
        val list = AgentListViewModel(core.agents)
        val chat = chatViewModel()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // open holds the three values the list passes when an agent is picked; null means the
            // list is shown, otherwise AgentChatPanel gets them in the same order.
            var open by remember { mutableStateOf<List<String>?>(null) }
            // Copied to a local val because a delegated var cannot be smart cast to non-null.
            val o = open
            if (o == null) AgentListContent({}, { a, c, n -> open = listOf(a, c, n) }, list) else AgentChatPanel(o[0], o[1], o[2], {}, chat)
        }
        waitFor { compose.onAllNodesWithText("资料员").fetchSemanticsNodes().isNotEmpty() }
        // Clicking the agent's description text opens its chat.
        compose.onNodeWithText("帮你查资料、读网页，并整理成要点").performClick()

        // The chat is ready once the content description that the send click below uses appears.
        waitFor { compose.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("资料员").assertExists()
        // Opening the chat records the agent id under the conversation id magent_researcher, the
        // same id the stored turn is looked up in below.
        assertEquals("researcher", core.flows.agentIds.value["magent_researcher"])
        compose.onNode(hasSetTextAction()).performTextInput("查一下天气")
        compose.onNodeWithContentDescription("发送").performClick()
        // The reply line containing the typed text shows that the turn reached the LlmStubServer
        // and came back.
        waitFor { compose.onAllNodesWithText("你说：查一下天气", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The turn is stored in the agent's conversation.
        waitFor { runBlocking { core.runner.loadMessages("magent_researcher") }.any { it.content == "查一下天气" } }
    }

    @Test
    fun theBackgroundTasksPanelShowsTheTurnsRunInTheBackground() {
        // Runs a whole turn before anything is composed: toList collects the runner's flow to its
        // end, so the turn is complete when the panel opens.
        runBlocking {
            // Reads the config of the currently selected model, the one a chat turn would use.
            val config = core.llmSettings.observeConfig(core.llmSettings.selectedModelId.first()).first()
            // The turn is run under the conversation id __background_tasks__, and the panel
            // composed below shows its reply.
            core.runner.run(UserInput("短信：明天开会", "__background_tasks__"), config).toList()
        }
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { BackgroundTasksPanel({}, chatViewModel()) }
        waitFor { compose.onAllNodesWithText("你说：短信：明天开会").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("后台任务").assertExists()
    }
}
