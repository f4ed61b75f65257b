/*
 * Pairs a consent prompt's action and details with approve and deny callbacks.
 */
package app.chat.state


data class ConsentRequestState(
    val action: String,
    val details: String,
    val onApprove: () -> Unit,
    val onDeny: () -> Unit
)
