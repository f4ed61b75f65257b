package com.lorlarix.osbot.mcp.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A JSON-RPC 2.0 request. */
@Serializable
data class JsonRpcRequest(
    val jsonrpc: String = "2.0",
    val id: Int,
    val method: String,
    val params: JsonObject? = null
)
