package app.network

import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject

/**
 * Remembers the side-effect tool calls already run in one turn, so ToolExecutor can answer an
 * identical repeat with a marker instead of running it again.
 */
class ToolFilter(val sideEffectTools: Set<String>) {
    val executedCalls = mutableSetOf<String>()

    fun afterExecute(toolName: String, arguments: JsonObject, result: ToolResult): ToolResult? {
        if (toolName in sideEffectTools && result is ToolSuccess) executedCalls += "$toolName:$arguments"
        return null
    }
}
