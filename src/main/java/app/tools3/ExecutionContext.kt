package app.tools3

import app.network.ToolFilter
import app.permission.PermissionManager

/**
 * Tool execution context.
 */
data class ExecutionContext(
    val userId: String,
    val sessionId: String,
    val permissionManager: PermissionManager,
    val eventSink: ((String, Map<String, Any>) -> Unit)? = null,
    val toolHook: ToolFilter? = null
)
