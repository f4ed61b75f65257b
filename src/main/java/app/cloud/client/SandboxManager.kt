/*
 * Runs per-session work in a remote sandbox. The three operations that need one each get a sandbox
 * from getOrCreateSandbox and call the sandbox client once. If that call reports the sandbox
 * missing, they retry once on a replacement, and they always tear the session's sandbox down in
 * finally. One sandbox per session is cached in the map, and the mutex stops concurrent callers
 * from creating two. Creating a sandbox also connects the MCP bridge, whose client and "sandbox__"
 * tools are dropped again on reset or destroy.
 */
package app.cloud.client

import android.util.Log
import app.calls.data.SettingsDataStore
import app.sandbox.CommandResult
import com.lorlarix.osbot.tools.cloud.model.SandboxInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

class SandboxManager(
    private val sandboxClient: SandboxClient,
    val configRepository: SettingsDataStore,
    private val sandboxMcpBridge: SandboxMcpBridge
) {

    /**
     * SupervisorJob keeps one failed background teardown from cancelling the scope or other
     * launched jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Read without the lock on the fast path of getOrCreateSandbox, so it must tolerate concurrent
     * access.
     */
    private val sandboxes = ConcurrentHashMap<String, SandboxInfo>()

    /**
     * A single lock for all sessions, so sandbox creations run one at a time.
     */
    private val mutex = Mutex()

    suspend fun writeFile(sessionId: String, goalFilePath: String, fileBytes: ByteArray) {
        val sandbox = getOrCreateSandbox(sessionId)
        // Finally runs after any retry and destroys whatever the map then holds, the replacement
        // if one was made, even when the retry throws.
        try {
            sandboxClient.uploadFile(sandbox, goalFilePath, fileBytes)
        } catch (e: SandboxNotFoundException) {
            Log.w("SandboxMgr", "Sandbox expired for session $sessionId, recreating...")
            val newSandbox = resetSandbox(sessionId)
            sandboxClient.uploadFile(newSandbox, goalFilePath, fileBytes)
        } finally {
            // Teardown runs even if the upload throws.
            destroySandbox(sessionId)
        }
    }

    suspend fun executeWithArg(
        sessionId: String,
        language: String,
        code: String,
        timeoutSeconds: Int
    ): CommandResult {
        val sandbox = getOrCreateSandbox(sessionId)
        // A second SandboxNotFoundException from the retry reaches the caller after teardown.
        val result = try {
            sandboxClient.runScript(sandbox, language, code, timeoutSeconds)
        } catch (e: SandboxNotFoundException) {
            Log.w("SandboxMgr", "Sandbox expired for session $sessionId, recreating...")
            val newSandbox = resetSandbox(sessionId)
            sandboxClient.runScript(newSandbox, language, code, timeoutSeconds)
        } finally {
            destroySandbox(sessionId)
        }

        return result
    }

    suspend fun execute(
        sessionId: String,
        scriptContent: String
    ): ByteArray {
        val sandbox = getOrCreateSandbox(sessionId)
        val result = try {
            sandboxClient.downloadFile(sandbox, scriptContent)
        } catch (e: SandboxNotFoundException) {
            Log.w("SandboxMgr", "Sandbox expired for session $sessionId, recreating...")
            val newSandbox = resetSandbox(sessionId)
            sandboxClient.downloadFile(newSandbox, scriptContent)
        } finally {
            destroySandbox(sessionId)
        }
        return result
    }

    suspend fun getOrCreateSandbox(sessionId: String): SandboxInfo {
        // Fast path without the lock when the session already has a sandbox.
        sandboxes[sessionId]?.let { return it }

        return mutex.withLock {
            // Checked again under the lock because another caller may have created one while this
            // caller waited.
            sandboxes[sessionId]?.let { return@withLock it }
            // A null or blank template id from settings falls back to "osbot-sandbox"; first()
            // takes only the current value.
            val template = configRepository.sandboxTemplateIdFlow.first()
                ?.takeIf { !it.isBlank() } ?: "osbot-sandbox"
            val timeoutMinutes = 300
            val sandbox = sandboxClient.createSandbox(template, timeoutMinutes)
            // Stored before the bridge connects, so a bridge failure still leaves a usable
            // sandbox.
            sandboxes[sessionId] = sandbox
            Log.d("SandboxMgr", "Sandbox created for session $sessionId: ${sandbox.sandboxId}")
            try {
                sandboxMcpBridge.connect(sandbox, sessionId)
            } catch (e: Exception) {
                Log.w("SandboxMgr", "Sandbox MCP bridge failed (non-fatal): ${e.message}")
            }
            sandbox
        }
    }

    suspend fun resetSandbox(sessionId: String): SandboxInfo {
        // Removing the entry first makes getOrCreateSandbox below miss its cache and create a new
        // sandbox.
        sandboxes.remove(sessionId)
        // Drop the session's MCP client and its sandbox tools before recreating
        val client = sandboxMcpBridge.clients.remove(sessionId)
        if (client != null) {
            try {
                // Disconnects inline, unlike destroySandbox, so the old client is gone before the
                // new sandbox connects.
                client.disconnect()
            } catch (e: Exception) {
                Log.w("SandboxMcpBridge", "Error disconnecting MCP client for session $sessionId: ${e.message}")
            }
            sandboxMcpBridge.toolRegistry?.removeByPrefix("sandbox__")
            Log.i("SandboxMcpBridge", "Sandbox MCP bridge disconnected for session $sessionId")
        }
        return getOrCreateSandbox(sessionId)
    }

    /**
     * The map and client entries are removed at once, so a following getOrCreateSandbox creates a
     * fresh sandbox, while disconnect and remote teardown run later on scope with errors only
     * logged.
     */
    fun destroySandbox(sessionId: String) {
        val sandbox = sandboxes.remove(sessionId)
        val client = sandboxMcpBridge.clients.remove(sessionId)
        if (client != null) {
            sandboxMcpBridge.toolRegistry?.removeByPrefix("sandbox__")
            scope.launch {
                try {
                    client.disconnect()
                } catch (e: Exception) {
                    Log.w("SandboxMcpBridge", "Error disconnecting MCP client for session $sessionId: ${e.message}")
                }
            }
        }
        if (sandbox != null) {
            scope.launch {
                try {
                    sandboxClient.destroySandbox(sandbox)
                } catch (e: Exception) {
                    Log.w("SandboxMgr", "Failed to destroy sandbox for session $sessionId: ${e.message}")
                }
            }
        }
    }
}
