package app.mcp2

import androidx.datastore.preferences.core.edit
import app.calls.data.SettingsDataStore
import app.coroutines.ClientHolder
import app.http.HttpClientSetup
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.ToolExecutor
import app.tools3.ToolFailure
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import app.tools3.ToolRegistry
import app.tools3.ToolResult
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.mcp.McpStandInServer

/** MCP tools `<server>__<tool>` from the built-in config and the personal config, on the MCP stand-in. */
@RunWith(RobolectricTestRunner::class)
class McpToolsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val settings = SettingsDataStore(context)
    private val registry = ToolRegistry(settings)
    /**
     * The executor looks tools up in the same registry the managers register into, so calls find
     * the discovered tools.
     */
    private val executor = ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context)))
    private val execution = ExecutionContext("u", "s", PermissionManager(context))
    private val http = HttpClient(OkHttp, HttpClientSetup)
    private val mcp = McpStandInServer()

    @After fun stop() = mcp.close()

    private fun call(tool: String, args: String): ToolResult = runBlocking {
        executor.executeTool(tool, Json.parseToJsonElement(args).jsonObject, execution)
    }

    @Test
    fun builtInServersComeFromTheConfigWithTheServerUrlSetting() = runBlocking {
        // The config below refers to this setting through a placeholder, so the setting must be
        // stored before the servers are resolved.
        settings.dataStore.edit { it[SettingsDataStore.MCP_SERVER_URL] = "${mcp.baseUrl}/mcp" }
        val manager = McpManager(context, ClientHolder(http))
        manager.configDir.mkdirs()
        // ${'$'} keeps a literal dollar sign in the Kotlin string, so the placeholder reaches the
        // config file unresolved.
        manager.configFile.writeText("""{"servers": [{"name": "osbot", "url": "${'$'}{MCP_SERVER_URL}"},
            {"name": "off", "url": "${mcp.baseUrl}/none", "enabled": false}]}""")
        // As the container does at start: read, parse, discover the enabled servers.
        val config = manager.json.decodeFromString(
            com.lorlarix.osbot.mcp.model.McpServersConfig.serializer(), manager.readConfigText())
        manager.toolRegistry = registry
        // Only servers that are enabled and have a non-blank resolved URL are discovered, so off
        // never has its tools registered.
        manager.discoverTools(config.servers.filter { it.enabled && it.resolvedUrl.isNotBlank() })

        // 2 plus 40.5 comes back as the text 42.5.
        assertEquals("42.5", (call("osbot__add", """{"a": 2, "b": 40.5}""") as app.tools3.ToolSuccess).result)
        assertEquals(ToolFailure("division by zero"), call("osbot__divide", """{"a": 1, "b": 0}"""))
        // A tool name that was never registered fails with Tool not found.
        assertEquals(ToolFailure("Tool not found: osbot__multiply"), call("osbot__multiply", """{"a": 1}"""))
        assertNull(registry.getTool("off__add"))
        // A server that lost the session answers 400; the client initializes anew and retries once.
        mcp.expireSessions()
        // 3 plus 4 comes back as 7 after the new initialization.
        assertEquals("7", (call("osbot__add", """{"a": 3, "b": 4}""") as app.tools3.ToolSuccess).result)
    }

    @Test
    fun personalSseServerIsConnectedAndABrokenServerIsLeftOut() = runBlocking {
        // The server takes only requests carrying the configured header, the stream and every POST.
        mcp.authorization = "Bearer home-key"
        File(context.filesDir, "mcp").mkdirs()
        File(context.filesDir, "mcp/personal_mcp_servers.json").writeText("""{"servers": [
            {"name": "broken", "url": "${mcp.baseUrl}/nowhere"},
            {"name": "home", "url": "${mcp.baseUrl}/sse", "transport": "sse", "timeoutSeconds": 5,
             "headers": {"Authorization": "Bearer home-key"}}]}""")
        val manager = PersonalMcpManager(context, http)
        manager.toolRegistry = registry
        manager.loadConfig()
        // Tools appear some time after loadConfig returns, so the test polls every 50 ms, for up
        // to 10 s, until home's tool is registered.
        withTimeout(10_000) { while (registry.getTool("home__upper") == null) delay(50) }

        assertEquals("HELLO MCP", (call("home__upper", """{"text": "hello mcp"}""") as app.tools3.ToolSuccess).result)
        // No tool with the broken__ prefix was registered, while home's tool still works.
        assertEquals(emptyList<String>(), registry.getAllTools().map { it.name }.filter { it.startsWith("broken__") })
        manager.disconnect()
        // After disconnect the personal server's tools are gone from the shared registry.
        assertNull(registry.getTool("home__upper"))
    }
}
