/*
 * Agent event for a tool run, with the assistant turn's tool calls, content and optional
 * reasoning.
 */
package app.agent.event

import com.lorlarix.osbot.agent.model.ToolCall

data class ExecutingTool(
    val toolName: String,
    val toolCalls: List<ToolCall>,
    val assistantMessageId: String?,
    val assistantContent: String,
    val reasoningContent: String?
) : AgentEvent()
