/*
 * Agent event asking to switch to the named agent's conversation.
 */
package app.agent.event

data class NavigateToAgent(
    val agentId: String,
    val conversationId: String,
    val agentName: String
) : AgentEvent()
