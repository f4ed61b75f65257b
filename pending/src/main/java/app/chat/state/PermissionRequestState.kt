package app.chat.state

import app.chat2.ChatEffectLambda

/**
 * This pairs the requested permission with the callback that receives its result.
 */
data class PermissionRequestState(
    val permission: String,
    val onResult: ChatEffectLambda
)
