package agent.messages

import app.util5.AppUtils

data class ConversationAddress(
    val conversationId: String,
) : AppUtils() {
    override fun toString(): String = "conversation://$conversationId"
}
