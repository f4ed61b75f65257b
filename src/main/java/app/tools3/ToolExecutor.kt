/*
 * Runs a named tool from the ToolRegistry through a fixed sequence: a duplicate check against the
 * context's ToolFilter, then permissions named by the tool's tags, then a per-tool permission mode
 * read from SettingsDataStore. The tool executes only after all of these pass, and its result goes
 * through the filter's afterExecute. Each call whose tool is found is counted in the
 * ToolHeatPolicy's pendingCallCounts map. Most problems come back as ToolResult values rather than
 * exceptions; coroutine cancellation is rethrown.
 */
package app.tools3

import android.util.Log
import androidx.datastore.preferences.core.edit
import app.calls.data.SettingsDataStore
import com.lorlarix.osbot.tools.ToolPermissionMode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonObject
import org.json.JSONArray

/**
 * Executes tools after checking their permissions.
 */
class ToolExecutor(
    private val registry: ToolRegistry,
    private val settingsStore: SettingsDataStore,
    private val auditLog: ToolHeatPolicy
) {
    /**
     * This set only chooses the default permission mode; duplicate blocking in executeTool uses
     * the ToolFilter's own sideEffectTools instead.
     */
    companion object {
        // Tools that ask every time when no permission mode is stored for them
        val SIDE_EFFECT_TOOLS = setOf(
            "send_sms",
            "delete_calendar_event",
            "manage_contacts"
        )
    }

    /**
     * Returns null when the call may proceed, or a ToolFailure when the user declines consent.
     */
    private suspend fun checkPermission(toolName: String, context: ExecutionContext): ToolFailure? {
        val tool = registry.getTool(toolName)
        // A registered tool with a null description skips the mode check entirely, while an
        // unregistered name still goes through it.
        if (tool != null && tool.description == null) return null

        // A stored mode string is parsed with valueOf, which throws on an unknown name;
        // executeTool turns that into a ToolFailure. With nothing stored, send_sms falls back to
        // ASK_EVERY_TIME and a tool such as get_weather falls back to ALWAYS_ALLOW.
        val mode = settingsStore.toolPermissionModesMap.first()?.get(toolName)?.let { ToolPermissionMode.valueOf(it) }
            ?: if (toolName in SIDE_EFFECT_TOOLS) ToolPermissionMode.ASK_EVERY_TIME
               else ToolPermissionMode.ALWAYS_ALLOW

        when (mode) {
            ToolPermissionMode.ALWAYS_ALLOW -> return null

            // Consent is asked only until the tool is in the stored approval set; after a yes,
            // later calls return null without prompting.
            ToolPermissionMode.ASK_FIRST_TIME -> {
                val allowed = settingsStore.firstTimeApprovedToolsSetFlow.first()
                if (toolName in allowed) return null
                val consented = context.permissionManager.requestConsent(
                    action = "工具授权",
                    details = "工具「$toolName」请求首次运行许可"
                )
                if (!consented) {
                    return ToolFailure(error = "用户拒绝了工具「$toolName」的运行许可")
                }
                val approved = allowed + toolName
                // The whole set is written back as a JSON array string under
                // FIRST_TIME_APPROVED_TOOLS, replacing the previous value.
                settingsStore.dataStore.edit { preferences ->
                    preferences[SettingsDataStore.FIRST_TIME_APPROVED_TOOLS] = JSONArray(approved).toString()
                }
                return null
            }

            // Nothing is remembered here, so each call prompts again.
            ToolPermissionMode.ASK_EVERY_TIME -> {
                val consented = context.permissionManager.requestConsent(
                    action = "工具授权",
                    details = "工具「$toolName」请求运行许可"
                )
                if (!consented) {
                    return ToolFailure(error = "用户拒绝了工具「$toolName」的运行许可")
                }
                return null
            }
        }
    }

    suspend fun executeTool(
        toolName: String,
        arguments: JsonObject,
        context: ExecutionContext
    ): ToolResult {

        // SIDE-EFFECT DEDUPLICATION BOUNDARY
        // Check for duplicate side-effect tool calls first
        val hook = context.toolHook
        if (hook != null) {
            val cachedResult = if (toolName in hook.sideEffectTools) {
                // The key joins the name with the arguments' JSON text, for example
                // send_sms:{"to":"1"}, so the same tool with different arguments, or with keys in
                // another order, is not matched.
                val callKey = "$toolName:$arguments"
                if (callKey in hook.executedCalls) {
                    Log.w("SideEffect", "┌── BLOCKED duplicate side-effect tool: $toolName")
                    Log.w("SideEffect", "│ Arguments: $arguments")
                    Log.w("SideEffect", "└── Skipped execution, returning cached marker")
                    // The tool is not looked up, counted or run; the reminder tells the model to
                    // move on, and trim drops the leading newline.
                    ToolSuccess(
                        result = "\n<system-reminder>[$toolName] ALREADY EXECUTED - DO NOT REPEAT - GOTO NEXT STEP IMMEDIATELY</system-reminder>".trim()
                    )
                } else {
                    Log.w("SideEffect", "┌── LLM requested side-effect tool: $toolName")
                    Log.w("SideEffect", "│ Arguments: $arguments")
                    Log.w("SideEffect", "│ Executing...")
                    null
                }
            } else {
                null
            }
            if (cachedResult != null) {
                return cachedResult
            }
        }

        // An unknown name fails before any counting or permission prompt.
        val tool = registry.getTool(toolName)
            ?: return ToolFailure(error = "Tool not found: $toolName")

        return try {
            Log.d("ToolExecutor", "Executing tool: $toolName with args: $arguments")

            // Counted before the permission checks, so refused or failing calls are counted too;
            // merge puts 1 on the first call and adds 1 on each later call.
            auditLog.pendingCallCounts.merge(toolName, 1, Int::plus)

            // Each non-empty tag is used as a permission name; the first one the user does not
            // grant ends the call before the mode check.
            for (permission in tool.tags) {
                if (permission.isNotEmpty() && !context.permissionManager.hasPermission(permission)) {
                    if (!context.permissionManager.requestPermission(permission)) {
                        return PermissionRequiredResult(
                            permission = permission,
                            rationale = "需要权限: $permission"
                        )
                    }
                }
            }

            // Runs after the tag permissions, so tag permission requests come before the consent
            // prompt.
            checkPermission(toolName, context)?.let { return it }

            val result = tool.execute(arguments, context)

            // SIDE-EFFECT DEDUPLICATION BOUNDARY
            // Let the tool hook process the result
            val finalResult = hook?.afterExecute(toolName, arguments, result) ?: result

            Log.d("ToolExecutor", "Tool $toolName completed with result: $finalResult")
            finalResult
        } catch (e: CancellationException) {
            // Rethrown so the coroutine can stop instead of the cancellation being reported as a
            // tool failure.
            throw e
        } catch (e: Exception) {
            // Any other exception from the checks or from execution becomes a ToolFailure carrying
            // its message.
            Log.e("ToolExecutor", "Error executing tool $toolName", e)
            // A null exception message shows as "null" in the error text.
            ToolFailure(error = "Error executing $toolName: ${e.message}")
        }
    }
}
