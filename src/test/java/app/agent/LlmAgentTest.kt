/*
 * Drives LlmAgent.run end to end, with a real ToolRegistry, ToolExecutor and ProviderRouter over
 * OkHttp talking to LlmStubServer on a local port. Every state the agent emits is collected with
 * toList, and events raised through the ExecutionContext's onEvent are gathered in events. The
 * tests cover three cases: a tool call that round-trips through the executor under both providers,
 * compaction of a long history when the token budget is small, and a connection failure that
 * yields a single Error state.
 */
package app.agent

import app.agent.LlmAgent.LlmAgentState
import app.agent.event.AgentEvent
import app.agent.event.TextDelta
import app.agent.event.ToolCompleted
import app.calls.data.SettingsDataStore
import app.coroutines.ClientHolder
import app.http.HttpClientSetup
import app.openai.ProviderRouter
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolExecutor
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import app.tools3.ToolLoadMode
import app.tools3.ToolRegistry
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.llm.model.ToolDefinition
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import llm.client.LlmConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.llm.LlmStubServer

/** The agent loop against the stand-in LLM over HTTP, in both protocols. */
@RunWith(RobolectricTestRunner::class)
class LlmAgentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = LlmStubServer()
    /**
     * start() returns the base URL that config() puts into every request. JUnit builds a new
     * instance for each test, so each test gets its own server, which stop() shuts down after the
     * test.
     */
    private val baseUrl = server.start()
    private val settings = SettingsDataStore(context)
    private val registry = ToolRegistry(settings)
    private val client = ProviderRouter(ClientHolder(HttpClient(OkHttp, HttpClientSetup)))
    private val agent = LlmAgent(client, ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context))), registry)
    private val events = mutableListOf<AgentEvent>()
    private val execution = ExecutionContext("u", "s", PermissionManager(context), onEvent = { events += it })

    /**
     * The tool reads "text" with !!, so it relies on the server's tool call carrying that
     * argument. Its schema declares no properties.
     */
    private val upper = object : ToolDefinition2 {
        override val id: String? = null
        override val name = "upper_case"
        override val title = "Upper-cases a text"
        override val description = title
        override val tags = emptyList<String>()
        override val parameters = buildJsonObject { put("type", "object") }
        override val isAvailable = true
        override val loadMode = ToolLoadMode.DEFAULT
        override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult =
            ToolSuccess(arguments["text"]!!.jsonPrimitive.content.uppercase())
    }

    @After
    fun stop() = server.stop()

    private fun config(provider: String = "openai") = LlmConfig(model = "stub", temperature = 0.5, baseUrl = baseUrl, apiKey = "key", provider = provider)

    private fun user(text: String) = Message(id = text, role = MessageRole.USER, content = text)

    @Test
    fun aToolCallRunsThroughTheExecutorAndItsResultGoesBackToTheLlm() = runBlocking {
        for (provider in listOf("openai", "anthropic")) {
            registry.register(upper)
            // The same registry, agent and events list serve both providers. Clearing events first
            // means the assertions below only see the current provider's round.
            events.clear()
            val tools = listOf(ToolDefinition(upper.name, upper.title, upper.parameters))
            // The test expects the server to answer this prompt with a call of upper_case using
            // the JSON arguments. The final argument, 5, bounds the run.
            val states = agent.run(listOf(user("/tool upper_case {\"text\":\"abc\"}")), tools, config(provider), execution, 5).toList()

            // single() requires exactly one Progress state: the tool's result message, with the
            // role TOOL.
            val toolMessage = states.filterIsInstance<LlmAgentState.Progress>().single().message
            assertEquals(MessageRole.TOOL, toolMessage.role)
            assertEquals("ABC", toolMessage.content)
            assertEquals("工具返回：ABC", (states.last() as LlmAgentState.FinalResult).message.content)
            assertTrue(events.any { it is ToolCompleted && it.result == "ABC" })
            // The streamed TextDelta pieces must join to exactly the final reply text.
            assertEquals("工具返回：ABC", events.filterIsInstance<TextDelta>().joinToString("") { it.text })
        }
        // The tool's result reached the LLM as the last message of the second request.
        assertTrue(server.requests[1].toString().contains("\"tool_call_id\":\"call_1\""))
    }

    @Test
    fun aLongHistoryIsCompactedIntoAnLlmSummaryBeforeTheCall() = runBlocking {
        // A 200-token budget is far below what 61 messages need, so compaction must run before the
        // reply is requested.
        agent.contextBudgetTokens = 200
        val history = (1..30).flatMap { i ->
            listOf(user("question number $i about the weather"), Message(id = "a$i", role = MessageRole.ASSISTANT, content = "answer number $i"))
        } + user("latest question")
        val final = agent.run(history, emptyList(), config(), execution, 3).toList().last() as LlmAgentState.FinalResult

        assertEquals("你说：latest question", final.message.content)
        val summaryRequest = server.requests[0].toString()
        // Request 0 is the summarization call. The trailing space in "question number 1 " keeps
        // questions 10 to 19 from matching.
        assertTrue(summaryRequest.contains("对话历史压缩器") && summaryRequest.contains("question number 1 "))
        val sent = server.requests[1]["messages"].toString()
        // The closing quote makes the match exact, so the check asserts that "answer number 2" was
        // dropped even though answers 20 to 29 may still be present. The summary header must
        // appear in the second request.
        assertTrue(sent.contains("以下是之前对话的摘要") && !sent.contains("answer number 2\""))
    }

    @Test
    fun anLlmErrorEndsTheTurnWithAnError() = runBlocking {
        // Nothing listens on port 1, so the connection fails and the run emits one Error state
        // whose message starts with the OpenAI call failure text.
        val states = agent.run(listOf(user("hi")), emptyList(), config().copy(baseUrl = "http://127.0.0.1:1/v1"), execution, 3).toList()
        assertTrue((states.single() as LlmAgentState.Error).error.startsWith("Failed to call OpenAI API"))
    }
}
