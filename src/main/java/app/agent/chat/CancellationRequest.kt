package app.agent.chat

/**
 * Cancellation request for a conversation
 */
data class CancellationRequest(
    val conversationId: String
)
