package app.chat.ui

import com.lorlarix.osbot.agent.model.ToolCall

/** Tool call display item */
data class ToolStep(
    val toolCall: ToolCall,
    val summaryText: String?,
    val status: LoadedStatus,
) : ThinkingStep()
