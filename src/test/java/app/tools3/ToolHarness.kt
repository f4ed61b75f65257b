/*
 * Runs tools the way the agent does: registered in a ToolRegistry built on the app's settings
 * store, and called through ToolExecutor with raw JSON text. run listens on both the consent
 * channel and the permission request channel and answers each request with grant. It then parses
 * args into a JsonObject, awaits the result, and cancels the listeners. text is for calls a test
 * expects to succeed.
 */
package app.tools3

import app.calls.data.SettingsDataStore
import app.permission.PermissionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.robolectric.RuntimeEnvironment

/**
 * Runs tools as the agent does: registered in a ToolRegistry and called through ToolExecutor with
 * the LLM's JSON arguments. Every permission or consent request is answered with [grant].
 */
class ToolHarness(vararg tools: ToolDefinition2) {
    val context = RuntimeEnvironment.getApplication()
    val settings = SettingsDataStore(context)
    val registry = ToolRegistry(settings).apply { tools.forEach(::register) }
    private val executor = ToolExecutor(registry, settings, ToolHeatPolicy(ToolHeatStore(context)))
    private val permissions = PermissionManager(context)

    fun run(name: String, args: String, grant: Boolean = true): ToolResult = runBlocking {
        val scope = CoroutineScope(Dispatchers.Default)
        // The executor suspends on these channels inside runBlocking, so the listeners need a
        // scope of their own. The finally stops both loops even when the call throws.
        scope.launch { for (r in permissions.consentRequests) r.resultChannel.send(grant) }
        scope.launch { for (r in permissions.permissionRequests) r.resultChannel.send(grant) }
        try {
            executor.executeTool(name, Json.parseToJsonElement(args).jsonObject, ExecutionContext("u", "s", permissions))
        } finally { scope.cancel() }
    }

    /**
     * The cast throws on any non-success result, which fails the calling test.
     */
    fun text(name: String, args: String): String = (run(name, args) as ToolSuccess).result
}
