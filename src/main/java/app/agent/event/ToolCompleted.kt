/*
 * Agent event for a tool that succeeded, with its text result and optional images, duration and
 * call id.
 */
package app.agent.event

import com.lorlarix.osbot.agent.model.ImageContent

data class ToolCompleted(
    val toolName: String,
    val result: String,
    val images: List<ImageContent>?,
    val durationMs: Long?,
    val toolCallId: String?
) : AgentEvent()
