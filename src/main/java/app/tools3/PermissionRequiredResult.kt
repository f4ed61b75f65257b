/*
 * A ToolResult naming a permission that was still not granted, plus a rationale text.
 */
package app.tools3

/**
 * Permission required for tool execution.
 */
data class PermissionRequiredResult(val permission: String, val rationale: String) : ToolResult() {
    override fun toString(): String = "PermissionRequired(permission=$permission, rationale=$rationale)"
}
