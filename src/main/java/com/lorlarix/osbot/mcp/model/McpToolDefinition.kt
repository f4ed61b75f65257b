package com.lorlarix.osbot.mcp.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** One entry of an MCP tools/list result. */
@Serializable
data class McpToolDefinition(
    val name: String,
    val description: String = "",
    val inputSchema: JsonObject? = null
)
