package toolutil

import app.tools3.ToolDefinition2

object CursorUtil {
    /** A tool without a title of its own is titled by its name. */
    fun titleOf(tool: ToolDefinition2): String = tool.name
}
