/*
 * Holds one snapshot of chat data: messages, flags, current ChatState, error text, optional
 * consent or permission prompt, and title.
 */
package app.chat.state

import com.lorlarix.osbot.agent.model.Message


data class ChatScreenState(
    val messages: List<Message>,
    val isProcessing: Boolean,
    val currentState: ChatState,
    val error: String?,
    val consentRequest: ConsentRequestState?,
    val pendingPermission: PermissionRequestState?,
    val hasNewMessages: Boolean,
    val title: String? = null
)
