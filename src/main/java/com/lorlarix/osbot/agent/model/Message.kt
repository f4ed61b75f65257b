/*
 * Serializable message record carrying text, plus optional tool calls, reasoning text and image,
 * audio or video attachments.
 */
package com.lorlarix.osbot.agent.model

import kotlinx.serialization.Serializable

/**
 * An omitted timestamp defaults to construction time, in epoch milliseconds.
 */
@Serializable
data class Message(
    val id: String,
    val role: MessageRole,
    val content: String = "",
    val toolCalls: List<ToolCall>? = null,
    val toolCallId: String? = null,
    val reasoningContent: String? = null,
    val images: List<ImageContent>? = null,
    val audioContents: List<AudioContent>? = null,
    val videoContents: List<VideoContent>? = null,
    val timestamp: Long = System.currentTimeMillis()
)
