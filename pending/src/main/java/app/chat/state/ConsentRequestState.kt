package app.chat.state

import app.chat2.ConsentDecisionAction

/**
 * Separate approve and deny actions are supplied when the request is built.
 */
data class ConsentRequestState(
    val action: String,
    val details: String,
    val onApprove: ConsentDecisionAction,
    val onDeny: ConsentDecisionAction
)
