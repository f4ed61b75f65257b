/*
 * Outcome of an agent run; error stays null unless given explicitly.
 */
package app.agent.event

import com.lorlarix.osbot.agent.model.Message

data class ExecutionResult(
    val finalMessage: Message,
    val allMessages: List<Message>,
    val finishReason: StopReason,
    val error: String? = null
)
