/*
 * Serializable record of one tool invocation, with JSON arguments and optional outcome fields.
 */
package com.lorlarix.osbot.agent.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Status defaults to PENDING, while result, images and timing fields default to null.
 */
@Serializable
data class ToolCall(
    val id: String,
    val name: String,
    val arguments: JsonObject,
    val result: String? = null,
    val status: ToolStatus = ToolStatus.PENDING,
    val images: List<ImageContent>? = null,
    val startedAt: Long? = null,
    val durationMs: Long? = null
)
