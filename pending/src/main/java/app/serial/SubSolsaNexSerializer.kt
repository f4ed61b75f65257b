package app.serial

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class representing a sub-agent definition.
 */
@Serializable
@SerialName("com.lorlarix.osbot.subagent.model.SubSolsaNex")
data class SubSolsaNex(
    val name: String,
    val description: String,
    val enabled: Boolean = true,
    @SerialName("prompt_file") val promptFile: String = "",
    @SerialName("prompt_txt") val promptTxt: String = "",
    val tools: List<String> = emptyList(),
    @SerialName("max_iterations") val maxIterations: Int = 0
)
