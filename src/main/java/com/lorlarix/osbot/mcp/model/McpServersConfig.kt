package com.lorlarix.osbot.mcp.model

import kotlinx.serialization.Serializable

/** The servers list of mcp_servers.json and personal_mcp_servers.json. */
@Serializable
data class McpServersConfig(
    val servers: List<McpServerConfig> = emptyList()
)
