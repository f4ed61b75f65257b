package app.serial

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Top-level config object for sub-agents.
 */
@Serializable
@SerialName("com.lorlarix.osbot.subagent.model.SubAgentsConfig")
data class SubAgentsConfig(
    val agents: List<SubSolsaNex> = emptyList(),
    @SerialName("osagent_disabled_tools") val osagentDisabledTools: List<String>? = null
)
