package agent.messages

data class ConversationAddress(
    val conversationId: String,
) : MessageAddress() {
    override fun toString(): String = "conversation://$conversationId"
}
