package com.lorlarix.osbot.mcp.model

import kotlinx.serialization.Serializable

/**
 * MCP providers listesi için kullanılan model.
 */
@Serializable
data class McpProviderInfo(
    val id: String,
    val name: String,
    val transport: String = "",
    val connected: Boolean = false,
    val toolCount: Int = 0
)
