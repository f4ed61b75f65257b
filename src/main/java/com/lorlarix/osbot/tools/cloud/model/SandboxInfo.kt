/*
 * Serializable sandbox handle whose JSON keys are spelled "sandboxID" and "clientID", with a
 * helper that builds its MCP host name.
 */
package com.lorlarix.osbot.tools.cloud.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With the default port and sandboxId "abc", mcpHost returns "8080-abc.e2b.dev".
 */
@Serializable
data class SandboxInfo(
    @SerialName("sandboxID") val sandboxId: String,
    @SerialName("clientID") val clientId: String,
    val envdVersion: String? = null
) {
    /** MCP 接入地址 → {port}-{sandboxId}.e2b.dev */
    fun mcpHost(port: Int = 8080): String = "$port-$sandboxId.e2b.dev"
}
