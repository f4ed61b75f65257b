/*
 * Keeps user-configured MCP servers connected and their tools registered. loadConfig reads the
 * JSON file, publishes every configured server, and connects the enabled ones one by one in a
 * background IO coroutine. connectServer records each server's up or down state in a map keyed by
 * name, and registers each discovered tool into toolRegistry. Servers that fail are queued for
 * retryFailedServers. disconnect cancels the jobs, closes clients, clears the queue and status,
 * and removes registered tools by name prefix; the shared lists are locked because connections run
 * on IO threads.
 */
package app.mcp2

import android.content.Context
import android.util.Log
import app.tools3.ToolRegistry
import com.lorlarix.osbot.mcp.model.McpServerConfig
import com.lorlarix.osbot.mcp.model.McpServersConfig
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.io.File

class PersonalMcpManager(
    context: Context,
    private val httpClient: HttpClient
) {
    companion object {
        private const val TAG = "PersonalMcpManager"
        private val DEFAULT_CONFIG = McpServersConfig()
    }

    /**
     * Unknown keys in the config file are skipped rather than failing the parse.
     */
    val json = Json { ignoreUnknownKeys = true }
    val configDir = File(context.filesDir, "mcp")
    val configFile = File(configDir, "personal_mcp_servers.json")
    /**
     * Must be set before servers connect; otherwise connections still succeed but no tools are
     * registered, only an error is logged.
     */
    var toolRegistry: ToolRegistry? = null

    private val connectedServers = mutableListOf<McpClient>()
    private var discoveryJob: Job? = null
    /** 连接失败的服务器，等待重试 */
    private val retryQueue = mutableListOf<McpServerConfig>()
    private var retryJob: Job? = null
    /** 已注册工具的服务器名集合，用于安全清理旧工具 */
    private val registeredPrefixes = mutableSetOf<String>()

    /**
     * Holds every configured server, including disabled ones and ones with a blank URL.
     */
    private val serversFlow = MutableStateFlow<List<McpServerConfig>>(emptyList())
    /**
     * Keyed by config name, so two servers with the same name share one entry and the later result
     * wins.
     */
    private val serverStatusFlow = MutableStateFlow<Map<String, Boolean>>(emptyMap())

    val configTextState = MutableStateFlow("")
    private val configTextFlow = configTextState.asStateFlow()

    /** 重试连接失败的 MCP 服务器，成功的从重试列表移除。 */
    suspend fun retryFailedServers() {
        // The queue is copied under the lock, so connectServer can append failures while this loop
        // runs.
        val pending = synchronized(retryQueue) { retryQueue.toList() }
        if (pending.isEmpty()) {
            retryJob?.cancel()
            return
        }
        for (cfg in pending) {
            try {
                // Removing the entry first means a failed attempt leaves exactly one entry, the
                // one connectServer re-adds.
                synchronized(retryQueue) { retryQueue.remove(cfg) }
                connectServer(cfg)
                // connectServer catches its own errors, so success is read back from the status
                // map instead.
                if (serverStatusFlow.value[cfg.name] == true) {
                    synchronized(retryQueue) { retryQueue.remove(cfg) }
                    Log.i(TAG, "[${cfg.name}] 重试成功")
                }
            } catch (e: Exception) {
                Log.w(TAG, "[${cfg.name}] 重试仍然失败: ${e.message}")
            }
        }
    }

    /**
     * 单次连接 MCP 服务器:发现工具 + 注册到 ToolRegistry。
     * 成功则更新 status 并注册工具;失败则更新 status 并放入 retryQueue。
     */
    suspend fun connectServer(config: McpServerConfig) {
        try {
            val client = McpClient(config, httpClient)
            client.connect(emptyList())
            synchronized(connectedServers) { connectedServers.add(client) }
            // Marked true as soon as connect returns; if listing or registering tools then throws,
            // the catch flips it to false and queues a retry.
            serverStatusFlow.update { it + (config.name to true) }
            val tools = client.listTools()
            Log.i(TAG, "[${config.name}] 发现 ${tools.size} 个工具")
            toolRegistry?.let { registry ->
                for (toolDef in tools) {
                    val tool = McpTool(client, toolDef, config.toolPrefix)
                    registry.register(tool)
                    Log.i(TAG, "[${config.name}] 注册工具: ${tool.name}")
                }
                // 记录服务器名为已注册状态，供热重载时安全清理旧工具
                synchronized(registeredPrefixes) {
                    // The name, not the tool prefix, is recorded; disconnect removes tools
                    // starting with name plus "__", e.g. "weather" removes "weather__…".
                    registeredPrefixes.add(config.name)
                }
                Log.i(TAG, "[${config.name}] 注册完成: ${tools.size} 个工具")
            } ?: Log.e(TAG, "[${config.name}] ToolRegistry 为 null，无法注册工具")
        } catch (e: Exception) {
            Log.e(TAG, "[${config.name}] 连接失败，加入重试列表: ${e.message}", e)
            serverStatusFlow.update { it + (config.name to false) }
            synchronized(retryQueue) { retryQueue.add(config) }
        }
    }

    fun loadConfig() {
        // A missing or unparsable file falls back to the default config, which is treated like any
        // other config.
        val config = if (configFile.exists()) {
            try {
                val raw = configFile.readText()
                json.decodeFromString(McpServersConfig.serializer(), raw)
            } catch (e: Exception) {
                Log.e(TAG, "解析个人 MCP 配置失败: ${e.message}", e)
                DEFAULT_CONFIG
            }
        } else DEFAULT_CONFIG

        serversFlow.value = config.servers
        Log.i(TAG, "个人 MCP 配置加载完成: ${config.servers.size} 个服务器")

        // 过滤启用的服务器
        val enabled = config.servers.filter { it.enabled }.filter { !it.resolvedUrl.isBlank() }
        // When nothing is enabled, no coroutine is started and discoveryJob keeps its previous
        // value.
        if (enabled.isEmpty()) {
            Log.i(TAG, "没有已配置的个人 MCP 服务器，跳过发现")
            return
        }

        Log.i(TAG, "开始异步发现 ${enabled.size} 个个人 MCP 服务器: ${enabled.joinToString { it.name }}")

        // 开启异步连接
        discoveryJob = CoroutineScope(Dispatchers.IO).launch {
            // Servers connect sequentially, so one slow server delays those after it.
            for (serverConfig in enabled) {
                connectServer(serverConfig)
            }
        }
    }

    /**
     * 断开当前 MCP 连接(取消发现任务与重试任务 + 清空所有状态),
     * 但不重启。不关闭 httpClient。
     */
    fun disconnect() {
        discoveryJob?.cancel()
        discoveryJob = null
        retryJob?.cancel()
        retryJob = null
        synchronized(connectedServers) {
            for (client in connectedServers) {
                client.disconnect()
            }
            connectedServers.clear()
        }
        synchronized(retryQueue) {
            retryQueue.clear()
        }
        // If toolRegistry is null the method returns after this, leaving registeredPrefixes
        // untouched for a later call.
        serverStatusFlow.value = emptyMap()

        // 清理所有已注册的个人 MCP 工具（通过前缀）
        val registry = toolRegistry ?: return
        synchronized(registeredPrefixes) {
            for (prefix in registeredPrefixes) {
                registry.removeByPrefix("${prefix}__")
                Log.d(TAG, "注销旧工具前缀: ${prefix}__")
            }
            registeredPrefixes.clear()
        }
    }

}
