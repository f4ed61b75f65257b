/*
 * Starts LlmStubServer and gives its URL to AgentCore, then drives two flows. The first is a
 * direct runner turn, checked by its streamed deltas, the single request the server received, and
 * the messages read back through a reopened database. The second is a bus message from the default
 * conversation to the bundled researcher agent, whose answer is polled for in the default
 * conversation. Each test closes core.db itself, and @After stops the server.
 */
package app.conversation

import agent.messages.AgentAddress
import agent.messages.ConversationAddress
import agent.messages.UniversalMessage
import app.agent.event.TextDelta
import app.agent.event.UserInput
import app.agent2.MessageRepository
import app.chat3.SendMessageTool
import com.lorlarix.osbot.agent.model.MessageRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.llm.LlmStubServer

/** Chat turns through the runner as the container joins it, against the stand-in LLM. */
@RunWith(RobolectricTestRunner::class)
class ConversationRunnerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = LlmStubServer()
    private val core = AgentCore(context, server.start())

    @After
    fun stop() = server.stop()

    @Test
    fun aTurnStreamsTheReplyAndStoresBothMessagesForTheNextOpening() = runBlocking {
        val streamed = StringBuilder()
        val scope = CoroutineScope(Dispatchers.Default)
        // UNDISPATCHED subscribes the collector before run begins emitting, so no early delta is
        // missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { core.flows.events.collect { if (it is TextDelta) streamed.append(it.text) } }
        val config = core.llmSettings.observeConfig(core.llmSettings.selectedModelId.first()).first()
        // toList waits for the whole turn, and the single produced message is the assistant reply.
        val produced = core.runner.run(UserInput("你好", "conv-1"), config).toList()
        scope.cancel()

        // The server's reply is the user text after a fixed prefix, and the streamed deltas must
        // add up to the same text.
        assertEquals("你说：你好", produced.single().content)
        assertEquals("你说：你好", streamed.toString())
        val request = server.requests.single().toString()
        // The one request must carry the model name AgentCore configured, plus the time text the
        // test looks for.
        assertTrue(request.contains("\"model\":\"stub-model\"") && request.contains("当前时间"))
        // Closed before reopening, so the second instance reads what the runner stored in the
        // file.
        core.db.close()

        val reopened = AgentCore.database(context)
        val stored = MessageRepository(reopened.conversationDao(), reopened.messageDao()).observeMessages("conv-1").first()
        assertEquals(listOf(MessageRole.USER to "你好", MessageRole.ASSISTANT to "你说：你好"), stored.map { it.role to it.content })
        reopened.close()
    }

    @Test
    fun aMessageToAnAgentRunsInItsConversationAndTheReplyReturnsToTheSender() = runBlocking {
        // Robolectric lists asset folders recursively, so AgentManager's own extraction finds no
        // agent folder; the bundled agent is put where the extraction would put it.
        val dir = java.io.File(context.getExternalFilesDir(null)!!.parentFile, "agents/researcher").apply { mkdirs() }
        // The agent folder goes under the external files directory's parent, and both files are
        // copied from assets.
        for (name in listOf("config.json", "prompt.txt")) dir.resolve(name).writeBytes(context.assets.open("agents/researcher/$name").readBytes())
        core.agents.initialize()
        // SendMessageTool gets its agentManager set after construction, before the message is
        // sent.
        core.registry.register(SendMessageTool(core.bus).also { it.agentManager = core.agents })
        core.bus.send(UniversalMessage(from = ConversationAddress("default_conversation"), to = AgentAddress("researcher"), subject = "task", body = "查一下天气"))

        // Polls every 100 ms, for up to 20 s, until an assistant message shows up in the default
        // conversation.
        val main = withTimeout(20_000) {
            var messages = core.repository.observeMessages("default_conversation").first()
            while (messages.none { it.role == MessageRole.ASSISTANT }) { delay(100); messages = core.repository.observeMessages("default_conversation").first() }
            messages
        }
        // The agent's turn is stored in its own conversation, named "magent_" followed by the
        // agent name.
        val agentTurn = core.repository.observeMessages("magent_researcher").first()
        assertTrue(agentTurn.first().content.contains("查一下天气"))
        // The answer is prefixed with a header naming the agent's display name, and it repeats the
        // task text.
        assertTrue(main.first().content.startsWith("📬 来自 资料员 的回复") && main.first().content.contains("查一下天气"))
        core.db.close()
    }
}
