package app.tools3

/**
 * A named group of tools that can be enabled/disabled together.
 */
data class ExperimentalFeatureGroup(
    val id: String,
    val displayName: String,
    val description: String,
    val toolNames: List<String>
)
