package app.agent.chat

/**
 * State for committing a message: auto-send flag, pending images and fallback text
 */
data class CommitState(
    val autoSendOnFinalResult: Boolean = false,
    val pendingImages: List<String> = emptyList(),
    val fallbackText: String = ""
)
