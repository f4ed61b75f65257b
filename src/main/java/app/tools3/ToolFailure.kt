/*
 * A ToolResult carrying an error message; shouldRetry defaults to false.
 */
package app.tools3

/**
 * Failed tool execution.
 */
data class ToolFailure(val error: String, val shouldRetry: Boolean = false) : ToolResult() {
    override fun toString(): String = "Failure(error=$error, shouldRetry=$shouldRetry)"
}
