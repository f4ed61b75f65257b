package app.chat2

/**
 * A quick action with an icon, a label and a prompt.
 *
 * @param iconRes Res id for the action icon.
 * @param label Display label.
 * @param prompt Prompt text of the action.
 */
data class QuickAction(val iconRes: Int, val label: String, val prompt: String)
