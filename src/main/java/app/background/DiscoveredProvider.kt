/*
 * Holds one provider service's package, class, optional summary and parsed tools.
 */
package app.background

data class DiscoveredProvider(
    val packageName: String,
    val serviceClassName: String,
    val summary: String?,
    val tools: List<AppToolDefinition>
)
