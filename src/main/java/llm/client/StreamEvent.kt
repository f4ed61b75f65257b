package llm.client

/**
 * One event of a streamed LLM reply: text and reasoning deltas, tool-call start, argument deltas
 * and completion, the finish reason, or an error.
 */
sealed class StreamEvent

/**
 * Why the model stopped: a normal end, the output token cap, or tool calls to run.
 */
enum class FinishReason {
    STOP,
    MAX_TOKENS,
    TOOL_CALLS
}
