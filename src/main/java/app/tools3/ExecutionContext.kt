package app.tools3

import app.agent.event.AgentEvent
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
    val toolHook: ToolFilter? = null,
    // Receives the turn's streamed text, reasoning and tool progress for the screen.
    val onEvent: ((AgentEvent) -> Unit)? = null
)
