/*
 * Pairs a queued user message with the run mode it runs under.
 */
package app.agent.chat

import app.conversation.RunMode
import com.lorlarix.osbot.agent.model.Message

data class QueuedTask(
    val message: Message,
    val config: RunMode
)
