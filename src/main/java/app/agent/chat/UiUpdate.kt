package app.agent.chat

import app.chat.state.ChatState
import com.lorlarix.osbot.agent.model.Message

/**
 * Result of event processing containing state updates
 */
data class UiUpdate(
    val messages: List<Message>? = null,
    val currentState: ChatState? = null,
    val isProcessing: Boolean? = null,
    val error: String? = null,
    val shouldCancelTools: Boolean = false
) : EventResult()
