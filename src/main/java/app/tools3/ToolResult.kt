package app.tools3

/**
 * The outcome of one tool call: ToolSuccess, ToolFailure or PermissionRequiredResult.
 */
sealed class ToolResult
