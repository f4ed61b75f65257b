/*
 * One message, linked to its conversation by conversationId, with role, content, timestamp and
 * nullable strings for tool calls, reasoning and images.
 */
package app.storage2

import com.lorlarix.osbot.agent.model.MessageRole

data class MessageEntity(
    val id: String,
    val conversationId: String,
    val role: MessageRole,
    val content: String,
    val toolCallsJson: String?,
    val toolCallId: String?,
    val reasoningContent: String?,
    val imagesJson: String?,
    val timestamp: Long
)
