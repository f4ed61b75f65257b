/*
 * Serializable settings for one sub-agent. Every field except name and description has a default,
 * so input may leave them out.
 */
package com.lorlarix.osbot.subagent.model

import kotlinx.serialization.Serializable

@Serializable
data class SubSolsaNex(
    val name: String,
    val description: String,
    val enabled: Boolean = true,
    val promptFile: String = "",
    val promptTxt: String = "",
    val tools: List<String> = emptyList(),
    val maxIterations: Int = 10
)
