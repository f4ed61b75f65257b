/*
 * A ToolResult carrying the tool's text result, with metadata defaulting to an empty map and
 * images defaulting to null.
 */
package app.tools3

import com.lorlarix.osbot.agent.model.ImageContent

/**
 * Successful tool execution.
 */
data class ToolSuccess(
    val result: String,
    val metadata: Map<String, Any?> = emptyMap(),
    val images: List<ImageContent>? = null
) : ToolResult() {
    override fun toString(): String = "Success(result=$result, metadata=$metadata, images=$images)"
}
