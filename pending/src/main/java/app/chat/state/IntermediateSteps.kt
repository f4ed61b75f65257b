/*
 * Holds a keyed group of chat items as one ChatItem, with hashCode and toString built from key,
 * messages and isStreaming.
 */
package app.chat.state

// Grouped messages for intermediate steps
data class IntermediateSteps(
    val key: String,
    val messages: List<ChatItem>,
    val isStreaming: Boolean
) : ChatItem() {
    override fun hashCode(): Int = (messages.hashCode() * 31 + key.hashCode()) * 31 + isStreaming.hashCode()

    override fun toString(): String =
        "IntermediateSteps(messages=$messages, key=$key, isStreaming=$isStreaming)"
}
