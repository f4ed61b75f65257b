/*
 * A ChatState naming the running tool, with progress text defaulting to empty.
 */
package app.chat.state



data class Executing(
    val toolName: String,
    val progress: String = ""
) : ChatState()
