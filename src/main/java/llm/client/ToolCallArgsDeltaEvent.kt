/*
 * A stream event carrying a fragment of argument text for the tool call with the given id.
 */
package llm.client

data class ToolCallArgsDeltaEvent(val id: String, val argsDelta: String) : StreamEvent() {
    override fun toString(): String = "ToolCallArgsDelta(id=$id, argsDelta=$argsDelta)"
}
