package app.chat.ui

/**
 * Data class: steps with equal content and status compare equal.
 */
data class ThinkingStep(
    val content: String,
    val status: StepStatus,
) : MessagePart()
