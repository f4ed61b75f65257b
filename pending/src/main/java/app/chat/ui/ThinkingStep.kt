package app.chat.ui

/** A step of the thinking block: a text ([TextStep]) or a tool call ([ToolStep]). */
sealed class ThinkingStep : MessagePart()

/**
 * Data class: text steps with equal content and status compare equal.
 */
data class TextStep(
    val content: String,
    val status: StepStatus,
) : ThinkingStep()
