package app.openai

import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.llm.model.ToolDefinition
import kotlinx.coroutines.flow.Flow
import llm.client.LlmConfig
import llm.client.StreamEvent

/**
 * Streams one LLM reply for the given history and tools.
 */
interface LlmClient {
    fun streamChat(messages: List<Message>, tools: List<ToolDefinition>, config: LlmConfig): Flow<StreamEvent>
}
