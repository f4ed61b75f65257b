/*
 * Agent event for a failed tool call, with error text, optional duration and call id.
 */
package app.agent.event

data class ToolFailed(val toolName: String, val error: String, val durationMs: Long?, val toolCallId: String?) : AgentEvent()
