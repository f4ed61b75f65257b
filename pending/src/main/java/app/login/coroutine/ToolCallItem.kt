/*
 * A labeled item that describes one tool call and whether it is enabled.
 */
package app.login.coroutine

class ToolCallItem(
    id: String,
    val toolName: String,
    val title: String?,
    val detail: String?,
    val error: String?,
    val enabled: Boolean
) : LabeledItem(id)
