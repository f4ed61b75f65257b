/*
 * Agent event listing the ids of queued messages now being processed.
 */
package app.agent.event

data class PendingMessagesProcessing(
    val pendingMessageIds: List<String>
) : AgentEvent()
