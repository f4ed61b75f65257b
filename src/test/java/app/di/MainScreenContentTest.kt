/*
 * Composes MainScreenContent in a bare Robolectric activity. A ViewModelStoreOwner supplies a
 * default factory that builds ChatViewModel by hand from an AgentCore wired to the LLM stub
 * server. The test checks three things: the screen opens on the chat route, setting navigateTo
 * fires the callback exactly once and clears the value, and navigating to the chat route already
 * shown builds no second ViewModel. Server, app and core are created per test instance, and stop
 * releases the server and the database.
 */
package app.di

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.assertIsDisplayed
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.lorlarix.osbot.OSbotApplication
import com.lorlarix.osbot.startApp
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.Shadows.shadowOf
import stub.llm.LlmStubServer

/** The activity's content with the ViewModels built by the owner's factory, as the container builds them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class)
@LazyApplication(LazyLoad.ON)
class MainScreenContentTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = LlmStubServer()
    /**
     * The stub server has to be started first, because startApp and AgentCore both take its URL.
     */
    private val url = server.start()
    private val context = startApp(url)
    private val core = AgentCore(context, url)
    /**
     * Counts how often the factory runs; the navigation check expects it to stay at 1.
     */
    private var built = 0

    /**
     * Provided through LocalViewModelStoreOwner, so a viewModel() call inside MainScreenContent
     * that uses the local owner resolves against this store and factory.
     */
    private val owner = object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
        override val viewModelStore = ViewModelStore()
        override val defaultViewModelProviderFactory = viewModelFactory {
            // Each run of the initializer assembles a fresh ConversationManager, TimerDao,
            // ChatAgentService, resource manager and event processor. The same service, resources
            // and events instances go to both ChatViewModel and its ChatCoordinator.
            initializer {
                built++
                val manager = ConversationManager(core.repository, core.llmSettings)
                val timers = TimerDao(core.db.timerDao())
                val service = ChatAgentService(
                    context, core.agent, core.registry, core.permissions, core.repository, manager, core.runner, core.prompts,
                    core.llmSettings, core.subAgents, timers, TimerScheduler(context, timers), core.flows, core.agents, ToolHeatPolicy(ToolHeatStore(context))
                )
                val resources = ChatResourceManager(context, IslandNotifier(context))
                val events = AgentEventProcessor()
                ChatViewModel(
                    context, service, core.runner, core.llmSettings, core.permissions, core.flows, ActiveJobHolder(), core.agents,
                    core.prompts, core.subAgents, resources, events, ChatCoordinator(service, core.runner, core.llmSettings, resources, events)
                )
            }
        }
    }

    @After
    fun stop() {
        server.stop()
        // Closes the database opened through AgentCore for this test instance.
        core.db.close()
    }

    @Test
    fun startsOnTheChatRouteAndOpensNavigateToOnce() {
        val navigateTo = mutableStateOf<String?>(null)
        var navigated = 0
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                // The callback counts the call and resets navigateTo to null, which the test
                // asserts later.
                MainScreenContent(navigateTo.value) { navigated++; navigateTo.value = null }
            }
        }
        // Waits until a node described as 发送 exists, which means the chat route has composed.
        waitFor { compose.onAllNodesWithContentDescription("发送").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("设置").assertIsDisplayed()

        // The chat already on top is kept (single top): no second ViewModel is built.
        navigateTo.value = "chat"
        // navigated becomes 1 once the content has consumed the navigateTo value.
        waitFor { navigated == 1 }
        compose.waitForIdle()
        assertNull(navigateTo.value)
        // Still one after the navigation, so the existing ViewModel was reused.
        assertEquals(1, built)
        compose.onNodeWithContentDescription("发送").assertIsDisplayed()
    }

    /**
     * Polls for up to 10 000 ms. Each check first drains the main looper, so work posted there
     * runs before the condition is read.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }
}
