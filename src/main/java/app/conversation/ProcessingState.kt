package app.conversation

import com.lorlarix.osbot.agent.model.Message

/**
 * What one turn reports while it runs, in the order processInput relays LlmAgent's states.
 */
sealed class ProcessingState {
    data class Processing(val iteration: Int, val message: Message) : ProcessingState()
    data class LLMResponse(val iteration: Int, val message: Message) : ProcessingState()
    data class ToolExecutionStart(val iteration: Int, val toolNames: List<String>) : ProcessingState()
    data class ToolExecutionComplete(val iteration: Int, val successCount: Int, val failureCount: Int) : ProcessingState()
    data class Complete(val finalResult: String) : ProcessingState()
    data class Error(val error: String) : ProcessingState()
}
