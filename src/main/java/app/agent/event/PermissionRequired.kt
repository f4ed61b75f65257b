/*
 * Agent event requesting a named permission together with its rationale.
 */
package app.agent.event

data class PermissionRequired(val permission: String, val rationale: String) : AgentEvent()
