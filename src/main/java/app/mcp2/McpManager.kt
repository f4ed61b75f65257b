package app.mcp2

import android.content.Context
import android.util.Log
import app.calls.data.SettingsDataStore
import app.coroutines.ClientHolder
import app.tools3.ToolRegistry
import com.lorlarix.osbot.mcp.model.McpServerConfig
import com.lorlarix.osbot.mcp.model.McpServersConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import java.io.File

/**
 * The built-in MCP servers of assets mcp/mcp_servers.json (extracted to filesDir/mcp): connects
 * each enabled server through the service-token client and registers its tools.
 */
class McpManager(val context: Context, private val serviceTokenHttpClient: ClientHolder) {
    companion object {
        /** Assets rewritten on every start. */
        val PROTECTED_ASSETS = setOf("mcp_servers.json")
        /** Used when no mcp_server_url setting is stored. */
        const val DEFAULT_SERVER_URL = "https://api.example/mcp-proxy/streamable"
    }

    val json = Json { ignoreUnknownKeys = true }
    var toolRegistry: ToolRegistry? = null
    val configDir = File(context.filesDir, "mcp")
    val configFile = File(configDir, "mcp_servers.json")
    val legacyConfigFile = File(context.filesDir, "mcp_servers.json")
    private val clients = mutableListOf<McpClient>()

    /** The config text with `${MCP_SERVER_URL}` replaced by the mcp_server_url setting. */
    fun readConfigText(): String {
        val url = runBlocking { SettingsDataStore(context).dataStore.data.first()[SettingsDataStore.MCP_SERVER_URL] }
        return configFile.readText().replace("\${MCP_SERVER_URL}", url ?: DEFAULT_SERVER_URL)
    }

    /** Adds to the user's config the servers of the bundled asset it does not name yet. */
    fun updateConfig(file: File) {
        val user = json.decodeFromString(McpServersConfig.serializer(), file.readText())
        val bundled = context.assets.open("mcp/mcp_servers.json").bufferedReader().use { it.readText() }
        val added = json.decodeFromString(McpServersConfig.serializer(), bundled).servers
            .filter { s -> user.servers.none { it.name == s.name } }
        if (added.isNotEmpty()) {
            file.writeText(json.encodeToString(McpServersConfig.serializer(), McpServersConfig(user.servers + added)))
        }
    }

    /** Connects each server with its providers and registers its tools; a failed server is skipped. */
    suspend fun discoverTools(servers: List<McpServerConfig>) {
        for (server in servers) {
            try {
                val client = McpClient(server, serviceTokenHttpClient.client)
                client.connect(server.providers)
                synchronized(clients) { clients.add(client) }
                val tools = client.listTools()
                tools.forEach { toolRegistry?.register(McpTool(client, it, server.toolPrefix)) }
                Log.i("McpManager", "[${server.name}] 注册 ${tools.size} 个工具")
            } catch (e: Exception) {
                Log.e("McpManager", "[${server.name}] 发现失败: ${e.message}", e)
            }
        }
    }
}
