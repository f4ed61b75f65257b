package app.callagent

import app.agent.ChatAgentService
import app.agent.event.UserInput
import com.lorlarix.osbot.event.OSEvent

/** One background event's turn: the event's message in its conversation, through the main agent. */
class SuspendTasks(val event: OSEvent, val mainRunner: ChatAgentService) {
    fun invoke() = mainRunner.runTask(UserInput(event.formatMessage(), event.conversationId))
}
