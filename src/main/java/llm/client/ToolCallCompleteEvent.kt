/*
 * A stream event holding a finished tool call with its id, name and arguments already parsed into
 * a JsonObject.
 */
package llm.client

import kotlinx.serialization.json.JsonObject

data class ToolCallCompleteEvent(val id: String, val name: String, val arguments: JsonObject) : StreamEvent() {
    override fun toString(): String = "ToolCallComplete(id=$id, name=$name, arguments=$arguments)"
}
