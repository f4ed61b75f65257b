package app.agent

/** A tool call being streamed: its id and name, and the argument text received so far. */
class ToolCallState(val id: String, val name: String) {
    var arguments: String = ""
}
