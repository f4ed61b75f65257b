/*
 * Executes tool calls one after another through a registry. Each outcome goes into status and
 * message lists that share indices with the call list. Calls that are skipped keep their earlier
 * status.
 */
package app.login.coroutine

import android.app.Activity
import android.content.Context
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.PermissionRequiredResult
import app.tools3.ToolFailure
import app.tools3.ToolRegistry
import app.tools3.ToolSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

// Runs every enabled, whitelisted tool call in order and records its status and message.
internal suspend fun executeTools(
    context: Context,
    calls: List<ActionItemDisplay>,
    enabledStates: MutableList<Boolean>,
    statuses: MutableList<RunState>,
    messages: MutableList<String?>,
    registry: ToolRegistry
) {
    // context must be an Activity, because the permission manager is built from it. The cast
    // throws before any call runs otherwise.
    val pm = PermissionManager(context as Activity)
    // One context, named with the current time in milliseconds, serves every call in this run.
    val execContext = ExecutionContext("post_call", "post_call_" + System.currentTimeMillis(), pm)
    for ((i, call) in calls.withIndex()) {
        if (!enabledStates[i]) continue
        // Calls without a tool name are skipped silently, the same as disabled ones.
        val toolName = call.toolName ?: continue
        if (!CallTimelineUi.toolNames.contains(toolName)) {
            statuses[i] = RunState.ERROR; messages[i] = "工具不在白名单中"; continue
        }
        val tool = registry.getTool(toolName)
        if (tool == null) {
            statuses[i] = RunState.ERROR; messages[i] = "工具未注册: $toolName"; continue
        }
        statuses[i] = RunState.RUNNING
        try {
            // Missing arguments become an empty object. Malformed JSON throws and is caught below
            // as an error.
            val args = call.toolArgs?.let { Json.decodeFromString(JsonObject.serializer(), it) }
                ?: JsonObject(emptyMap())
            // A success message is cut to its first 100 characters, while failures keep their full
            // text.
            when (val r = tool.execute(args, execContext)) {
                is ToolSuccess -> { statuses[i] = RunState.SUCCESS; messages[i] = r.result.take(100) }
                is ToolFailure -> { statuses[i] = RunState.ERROR; messages[i] = r.error }
                is PermissionRequiredResult -> { statuses[i] = RunState.ERROR; messages[i] = "缺少权限: ${r.permission}" }
            }
        } catch (e: Exception) {
            statuses[i] = RunState.ERROR; messages[i] = e.message ?: "执行失败"
        }
    }
}
