package app.agent.chat

/**
 * Request to send a message automatically
 */
data class AutoSendRequest(
    val text: String,
    val images: List<String>
)
