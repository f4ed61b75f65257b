/*
 * Checks that SubAgentManager turns a sub-agent config file into executable tools, and that
 * registering an agent does not discard entries already stored. Each test wires the real tool
 * stack (settings, registry, executor with heat policy, LLM agent) and writes
 * sub_agents_config.json into an "agents" folder beside the external files directory. Refreshing
 * the manager then registers one "agent_"-prefixed tool per enabled agent, but only once a config
 * provider points the agent at the LLM stub server.
 */
package app.subagent

import app.agent.LlmAgent
import app.calls.data.SettingsDataStore
import app.config.ActionRefProvider
import app.coroutines.ClientHolder
import app.http.HttpClientSetup
import app.openai.ProviderRouter
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.ToolExecutor
import app.tools3.ToolFailure
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import app.tools3.ToolRegistry
import app.tools3.ToolSuccess
import com.lorlarix.osbot.subagent.model.SubSolsaNex
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import llm.client.LlmConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.llm.LlmStubServer

@RunWith(RobolectricTestRunner::class)
class SubAgentManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = LlmStubServer()
    /**
     * The stub is started at construction. Its URL becomes the baseUrl of the LlmConfig the tests
     * hand to the manager.
     */
    private val baseUrl = server.start()

    @After
    fun stop() = server.stop()

    @Test
    fun aConfiguredSubAgentIsRegisteredAndRunsATurnOfItsOwn() = runBlocking {
        val settings = SettingsDataStore(context)
        val registry = ToolRegistry(settings)
        val executor = ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context)))
        val agent = LlmAgent(ProviderRouter(ClientHolder(HttpClient(OkHttp, HttpClientSetup))), executor, registry)
        // Writes two agents: "echo" with its own prompt and an iteration limit of 2, and "off"
        // with enabled set to false.
        File(context.getExternalFilesDir(null)!!.parentFile, "agents").apply { mkdirs() }.resolve("sub_agents_config.json").writeText(
            """{"agents":[{"name":"echo","description":"repeats","promptTxt":"复述任务","maxIterations":2},
               {"name":"off","description":"disabled","enabled":false}]}"""
        )
        val manager = SubAgentManager(context, agent, registry)
        manager.refreshSubAgents()
        // Without a config provider, refreshing registers no tool, even for the enabled agent.
        assertNull("no provider, no tools", registry.getTool("agent_echo"))

        // A config provider that targets the stub model lets the next refresh register the enabled
        // agent.
        manager.configProvider = ActionRefProvider { LlmConfig(model = "stub", temperature = 0.2, baseUrl = baseUrl) }
        manager.refreshSubAgents()
        // The disabled agent gets no tool, even with a provider present.
        assertNull(registry.getTool("agent_off"))
        val execution = ExecutionContext("u", "s", PermissionManager(context))
        // The sub-agent is invoked like any tool: its name is "agent_" plus the configured name,
        // and the task arrives as a JSON argument.
        val result = executor.executeTool("agent_echo", buildJsonObject { put("task", "整理天气") }, execution)

        assertEquals("你说：整理天气", (result as ToolSuccess).result)
        // Exactly one request reached the stub, and it carried the agent's configured prompt text.
        assertTrue(server.requests.single().toString().contains("复述任务"))
        // Omitting the task argument produces a failure rather than an LLM call.
        assertTrue(executor.executeTool("agent_echo", buildJsonObject {}, execution) is ToolFailure)
    }

    @Test
    fun registeringBeforeTheConfigIsPublishedKeepsTheStoredAgents() = runBlocking {
        val settings = SettingsDataStore(context)
        val registry = ToolRegistry(settings)
        val agent = LlmAgent(ProviderRouter(ClientHolder(HttpClient(OkHttp, HttpClientSetup))), ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context))), registry)
        val config = File(context.getExternalFilesDir(null)!!.parentFile, "agents").apply { mkdirs() }.resolve("sub_agents_config.json")
        config.writeText("""{"agents":[{"name":"echo","description":"repeats"}]}""")
        // Registers a new agent without ever setting a config provider; the file already holds an
        // "echo" entry.
        SubAgentHelper.registerAgent(SubAgentManager(context, agent, registry), SubSolsaNex("call_agent", "answers calls"))
        // The stored "echo" entry is still in the file after registering the new agent.
        assertTrue(config.readText().contains("\"echo\""))
    }
}
