package app.tools3

import kotlinx.serialization.json.JsonObject

interface ToolDefinition2 {
    val id: String?

    val name: String

    val title: String

    val description: String?

    val tags: List<String>

    val parameters: JsonObject

    val isAvailable: Boolean

    val loadMode: ToolLoadMode

    /**
     * The first-time approval key ToolRegistry checks; null means the tool needs no approval.
     */
    val settingKey: String? get() = null

    /**
     * Arguments use the same JSON type that getParameters returns.
     */
    suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult
}
