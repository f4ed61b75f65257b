/*
 * Agent event signalling that a call to the named tool has begun.
 */
package app.agent.event

data class ToolCallStarted(val toolName: String) : AgentEvent()
