/*
 * A stream event announcing a new tool call by its id and name.
 */
package llm.client

data class ToolCallStartEvent(val id: String, val name: String) : StreamEvent() {
    override fun toString(): String = "ToolCallStart(id=$id, name=$name)"
}
