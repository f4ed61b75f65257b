package com.lorlarix.osbot.multiagent.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An agent definition (assets agents/<id>/config.json). id, name and description are required;
 * a non-empty tools list is the agent's allowlist, otherwise toolBlocklist names what it may not use.
 */
@Serializable
data class SolsaNex(
    val id: String,
    val name: String,
    val description: String,
    val enabled: Boolean = true,
    val tools: List<String> = emptyList(),
    @SerialName("tool_blocklist") val toolBlocklist: List<String>? = null,
    @SerialName("max_iterations") val maxIterations: Int = 10,
    val tags: List<String> = emptyList(),
    @SerialName("welcome_message") val welcomeMessage: String? = null
)
