/*
 * Serializable list of sub-agents, plus optional disabled tool names for the main agent.
 */
package com.lorlarix.osbot.subagent.model

import kotlinx.serialization.Serializable

@Serializable
data class SubAgentsConfig(
    val agents: List<SubSolsaNex> = emptyList(),
    val osagentDisabledTools: List<String>? = null
)
