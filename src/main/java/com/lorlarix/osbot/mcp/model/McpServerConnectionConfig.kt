package com.lorlarix.osbot.mcp.model

import kotlinx.serialization.Serializable

/**
 * MCP Server bağlantı konfigürasyonu (iç yapı)
 */
@Serializable
data class McpServerConnectionConfig(
    val url: String = "",
    val headers: Map<String, String> = emptyMap()
)
