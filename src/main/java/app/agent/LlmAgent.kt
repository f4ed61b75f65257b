package app.agent

import android.util.Log
import app.agent.context.ContextCompactor
import app.agent.context.TokenEstimator
import app.agent.event.AgentEvent
import app.agent.event.Error
import app.agent.event.PermissionRequired
import app.agent.event.ToolCompleted
import app.agent.event.ToolFailed
import app.chat.ui.StreamCollector
import app.openai.LlmClient
import app.tools3.ExecutionContext
import app.tools3.PermissionRequiredResult
import app.tools3.ToolExecutor
import app.tools3.ToolFailure
import app.tools3.ToolRegistry
import app.tools3.ToolSuccess
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.agent.model.ToolCall
import com.lorlarix.osbot.agent.model.ToolStatus
import com.lorlarix.osbot.llm.model.ToolDefinition
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import llm.client.FinishReason
import llm.client.LlmConfig

/**
 * The agent loop: streams one LLM reply, runs the tool calls it asks for through ToolExecutor,
 * feeds the results back and asks again, until the LLM answers without tool calls or the
 * iteration cap is reached. Streamed text, reasoning and tool progress go to the context's
 * onEvent; the loop's own progress is the returned flow.
 */
class LlmAgent(
    private val llmClient: LlmClient,
    private val toolExecutor: ToolExecutor,
    private val toolRegistry: ToolRegistry
) {
    sealed class LlmAgentState {
        /** A message the loop added to the history (a tool result). */
        data class Progress(val iteration: Int, val message: Message) : LlmAgentState()
        /** The assistant message of one LLM reply, with its tool calls if any. */
        data class LLMResponse(val iteration: Int, val message: Message) : LlmAgentState()
        data class ToolExecutionStart(val iteration: Int, val toolNames: List<String>) : LlmAgentState()
        data class ToolExecutionComplete(val iteration: Int, val successCount: Int, val failureCount: Int) : LlmAgentState()
        data class FinalResult(val message: Message) : LlmAgentState()
        data class Error(val error: String) : LlmAgentState()
    }

    /** The context budget in tokens; above it the history is compacted before the LLM call. */
    var contextBudgetTokens: Int = 32000

    fun run(
        messages: List<Message>,
        tools: List<ToolDefinition>,
        config: LlmConfig,
        context: ExecutionContext,
        maxIterations: Int
    ): Flow<LlmAgentState> = flow {
        val history = messages.toMutableList()
        val offered = tools.toMutableList()
        var lastError: String? = null
        val events = FlowCollector<Any?> { event ->
            if (event is Error) lastError = event.message
            context.onEvent?.invoke(event as AgentEvent)
        }
        for (iteration in 1..maxIterations) {
            val text = Ref.ObjectRef<String>().apply { element = "" }
            val reasoning = Ref.ObjectRef<String>().apply { element = "" }
            val calls = mutableListOf<ToolCall>()
            val finishReason = Ref.ObjectRef<FinishReason?>()
            val failed = Ref.BooleanRef()
            val collector = StreamCollector(text, events, reasoning, mutableMapOf(), calls, finishReason, failed)
            val fitted = fit(history, config)
            if (fitted !== history) history.apply { clear(); addAll(fitted) }
            llmClient.streamChat(history, offered, config).collect { collector.handleChunk(it) }
            if (failed.element) {
                emit(LlmAgentState.Error(lastError ?: "LLM request failed"))
                return@flow
            }
            val assistant = Message(
                id = UUID.randomUUID().toString(),
                role = MessageRole.ASSISTANT,
                content = text.element,
                toolCalls = calls.toList().ifEmpty { null },
                reasoningContent = reasoning.element.ifEmpty { null }
            )
            history += assistant
            emit(LlmAgentState.LLMResponse(iteration, assistant))
            if (calls.isEmpty()) {
                emit(LlmAgentState.FinalResult(assistant))
                return@flow
            }

            emit(LlmAgentState.ToolExecutionStart(iteration, calls.map { it.name }))
            var successCount = 0
            var failureCount = 0
            val finished = mutableListOf<ToolCall>()
            for (call in calls) {
                val started = System.currentTimeMillis()
                val result = toolExecutor.executeTool(call.name, call.arguments, context)
                val duration = System.currentTimeMillis() - started
                val content = when (result) {
                    is ToolSuccess -> {
                        successCount++
                        context.onEvent?.invoke(ToolCompleted(call.name, result.result, result.images, duration, call.id))
                        result.result
                    }
                    is ToolFailure -> {
                        failureCount++
                        context.onEvent?.invoke(ToolFailed(call.name, result.error, duration, call.id))
                        "Error: ${result.error}"
                    }
                    is PermissionRequiredResult -> {
                        failureCount++
                        context.onEvent?.invoke(PermissionRequired(result.permission, result.rationale))
                        "Permission required: ${result.permission} (${result.rationale})"
                    }
                }
                finished += call.copy(
                    result = content, status = if (result is ToolSuccess) ToolStatus.COMPLETED else ToolStatus.FAILED,
                    images = (result as? ToolSuccess)?.images, startedAt = started, durationMs = duration
                )
                // A tool the LLM found by search is offered from now on.
                if (offered.none { it.name == call.name }) {
                    toolRegistry.activateOnDemand(call.name)?.let { offered += ToolDefinition(it.name, it.title, it.parameters) }
                }
                val toolMessage = Message(
                    id = UUID.randomUUID().toString(),
                    role = MessageRole.TOOL,
                    content = content,
                    toolCallId = call.id
                )
                history += toolMessage
                emit(LlmAgentState.Progress(iteration, toolMessage))
            }
            // The assistant message again, its calls carrying their outcomes, so the stored copy
            // (and its tool cards) ends finished.
            emit(LlmAgentState.LLMResponse(iteration, assistant.copy(toolCalls = finished)))
            emit(LlmAgentState.ToolExecutionComplete(iteration, successCount, failureCount))
        }
        emit(LlmAgentState.Error("Reached the maximum of $maxIterations iterations"))
    }

    /**
     * Compacts the history with an LLM summary when it no longer fits the budget's input share.
     */
    private suspend fun fit(history: List<Message>, config: LlmConfig): List<Message> {
        val tokens = history.sumOf { TokenEstimator.estimateMessageTokens(it) }
        if (tokens <= (1.0 - RESERVE_RATIO) * contextBudgetTokens) return history
        Log.i("LlmAgent", "History of ~$tokens tokens exceeds the budget of $contextBudgetTokens, compacting")
        return ContextCompactor.compact(history, contextBudgetTokens, RESERVE_RATIO, llmClient, config)
    }

    private companion object {
        const val RESERVE_RATIO = 0.3
    }
}
