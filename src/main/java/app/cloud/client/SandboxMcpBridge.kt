package app.cloud.client

import android.content.Context
import android.util.Log
import app.mcp2.McpClient
import app.mcp2.McpTool
import app.coroutines.ClientHolder
import app.tools3.ToolRegistry
import com.lorlarix.osbot.mcp.model.McpServerConfig
import com.lorlarix.osbot.tools.cloud.model.SandboxInfo
import kotlinx.coroutines.delay
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * Bridges sandbox MCP servers with the local ToolRegistry.
 *
 * When a sandbox is acquired:
 * 1. Install and start the MCP server inside the sandbox
 * 2. Wait for the server to be ready on port 8080
 * 3. Connect an McpClient to the sandbox's MCP endpoint
 * 4. Register the discovered sandbox tools in the ToolRegistry alongside local tools
 */
class SandboxMcpBridge(
    private val context: Context,
    private val sandboxClient: SandboxClient,
    private val serviceTokenHttpClient: ClientHolder
) {

    /**
     * Holds one client per session id. A session is added only after all of its tools have been
     * registered.
     */
    val clients = ConcurrentHashMap<String, McpClient>()

    /**
     * Must be set before connect is called, or connect throws IllegalStateException.
     */
    var toolRegistry: ToolRegistry? = null

    /**
     * Install MCP server inside sandbox and register tools.
     */
    suspend fun connect(sandboxInfo: SandboxInfo, sessionId: String) {
        val registry = toolRegistry ?: throw IllegalStateException("ToolRegistry not set on SandboxMcpBridge")
        // A repeat call for an already connected session returns without reinstalling or
        // registering tools again.
        if (clients.containsKey(sessionId)) {
            Log.d("SandboxMcpBridge", "MCP bridge already connected for session $sessionId")
            return
        }

        try {
            installServer(sandboxInfo)
            // Port 8080 matches the port the readiness check polls on localhost inside the
            // sandbox.
            val mcpUrl = "https://${sandboxInfo.mcpHost(8080)}/mcp"
            waitUntilReady(sandboxInfo, mcpUrl)

            // MCP server is inside the sandbox — auth via X-Access-Token
            val authHeaders = mapOf("X-Access-Token" to sandboxInfo.clientId)
            val config = McpServerConfig(
                name = "sandbox",
                url = mcpUrl,
                headers = authHeaders,
                timeoutSeconds = 60,
            )
            val client = McpClient(config, serviceTokenHttpClient.client)
            client.connect(config.providers)

            val definitions = client.listTools()
            Log.i("SandboxMcpBridge", "Discovered ${definitions.size} sandbox MCP tools")

            for (def in definitions) {
                val mcpTool = McpTool(client, def)
                registry.register(mcpTool)
                Log.d("SandboxMcpBridge", "Registered sandbox tool: ${mcpTool.name}")
            }

            clients[sessionId] = client
            Log.i("SandboxMcpBridge", "Sandbox MCP bridge connected for session $sessionId")

        } catch (e: Exception) {
            Log.e("SandboxMcpBridge", "Failed to connect sandbox MCP for session $sessionId: ${e.message}", e)
            throw e
        }
    }

    /**
     * Install the MCP server Python script and start it via sandbox commands.
     */
    private suspend fun installServer(sandboxInfo: SandboxInfo) {
        // Check whether the server script is already installed
        val checkResult = sandboxClient.executeCommand(
            sandboxInfo,  "test -f /home/user/mcp-server/server.py && echo exists",
            timeout = 5
        )
        // Empty or missing output also counts as not installed, so the script is written again.
        val needsInstall = !checkResult.stdout.trim().contains("exists")

        if (needsInstall) {
            Log.d("SandboxMcpBridge", "Writing MCP server script to sandbox via process")

            try {
                // Read the script from assets
                val script = context.assets.open("sandbox_mcp_server.py").bufferedReader().use { it.readText() }

                // Base64 output never contains a single quote, so the script cannot break out of
                // the quoted echo argument.
                val b64 = java.util.Base64.getEncoder().encodeToString(script.toByteArray(Charsets.UTF_8))
                val writeCmd = "mkdir -p /home/user/mcp-server && echo '$b64' | base64 -d > /home/user/mcp-server/server.py"
                val writeResult = sandboxClient.executeCommand(
                    sandboxInfo, writeCmd,
                    timeout = 30
                )

                if (writeResult.exitCode != 0) {
                    throw IllegalStateException(
                        "Failed to write server.py: exitCode=${writeResult.exitCode}, stderr='${writeResult.stderr}', stdout='${writeResult.stdout}'"
                    )
                }
            } catch (e: IllegalStateException) {
                // Rethrown as is, so a failed write is not reported as a missing asset by the
                // handler below.
                throw e
            } catch (e: Exception) {
                Log.e("SandboxMcpBridge", "Failed to read sandbox_mcp_server.py from assets: ${e.message}")
                throw IllegalStateException("sandbox_mcp_server.py not found in assets", e)
            }

            Log.d("SandboxMcpBridge", "Installing MCP server dependencies")
            val depResult = sandboxClient.executeCommand(
                sandboxInfo,  "pip install fastmcp pandas pillow beautifulsoup4 requests openpyxl 2>&1",
                timeout = 180
            )
            // A failed pip install only logs. Startup continues, and the readiness poll decides
            // whether the server works.
            if (depResult.exitCode != 0) {
                Log.w("SandboxMcpBridge", "pip install warnings: ${depResult.stderr}")
            }
        }

        // Start MCP server in background
        Log.d("SandboxMcpBridge", "Starting MCP server in sandbox")
        // This runs on every connect, even when the script was already present. Its result is not
        // checked; waitUntilReady detects failure.
        sandboxClient.executeCommand(
            sandboxInfo,
            "nohup python3 /home/user/mcp-server/server.py > /home/user/mcp-server.log 2>&1 &",
            timeout = 10
        )
    }

    /**
     * Wait for MCP server to be ready by polling its health endpoint.
     */
    private suspend fun waitUntilReady(sandboxInfo: SandboxInfo, mcpUrl: String) {
        Log.d("SandboxMcpBridge", "Waiting for MCP server at $mcpUrl")
        // 15 attempts with a 2000 ms pause allow about 30 s of waiting, plus up to 10 s per curl
        // call.
        val maxAttempts = 15
        val delayMs = 2000L

        for (attempt in 1..maxAttempts) {
            try {
                // Try a simple health check through the sandbox's command
                val result = sandboxClient.executeCommand(
                    sandboxInfo,  "curl -s -o /dev/null -w '%{http_code}' http://localhost:8080/mcp",
                    timeout = 10
                )
                val statusCode = result.stdout.trim()
                // A 405 still proves the server is listening, even though it rejects a plain GET
                // on /mcp. curl prints 000 when it cannot connect.
                if (statusCode == "200" || statusCode == "405") {
                    Log.i("SandboxMcpBridge", "MCP server is ready (attempt $attempt, status=$statusCode)")
                    return
                }
                Log.d("SandboxMcpBridge", "Health check attempt $attempt: status=$statusCode")
            } catch (e: Exception) {
                Log.d("SandboxMcpBridge", "Health check attempt $attempt failed: ${e.message}")
            }

            delay(delayMs)
        }

        // Dump the server log to help diagnose the failure
        try {
            val logResult = sandboxClient.executeCommand(
                sandboxInfo, "cat /home/user/mcp-server.log",
                timeout = 5
            )
            Log.e("SandboxMcpBridge", "MCP server logs:\n${logResult.stdout}\n${logResult.stderr}")
        } catch (_: Exception) {}

        throw IllegalStateException("MCP server did not become ready after $maxAttempts attempts")
    }

}
