package app.chat.state

import lf.ChatState

/**
 * All fields are vals, so updating the screen means creating a copy.
 */
data class ChatScreenState(
    val messages: List<ChatItem>,
    val isProcessing: Boolean,
    val currentState: ChatState,
    val error: String?,
    val consentRequest: ConsentRequestState?,
    val pendingPermission: PermissionRequestState?,
    val hasNewMessages: Boolean
)
