/*
 * Groups a tool's name, description and optional JSON input schema.
 */
package app.background

import kotlinx.serialization.json.JsonObject

data class AppToolDefinition(
    val name: String,
    val description: String,
    val inputSchema: JsonObject?
)
