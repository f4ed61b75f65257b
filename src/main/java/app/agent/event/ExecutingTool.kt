package app.agent.event

import kotlinx.serialization.json.JsonElement

/**
 * Message ID and reasoning may be null; assistantContent is always a non-null string.
 */
data class ExecutingTool(
    val toolName: String,
    val toolCalls: List<JsonElement>,
    val assistantMessageId: String?,
    val assistantContent: String,
    val reasoningContent: String?
) : AgentEvent()
