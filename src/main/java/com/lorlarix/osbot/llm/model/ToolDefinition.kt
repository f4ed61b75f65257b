package com.lorlarix.osbot.llm.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A tool as the LLM is offered it; all three fields are required.
 */
@Serializable
data class ToolDefinition(
    val name: String,
    val description: String,
    val parameters: JsonObject
)
