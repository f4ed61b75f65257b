package agent.messages

/**
 * Where a bus message comes from or goes to: an agent, a conversation, a component, a service, a
 * topic, or every handler.
 */
sealed class MessageAddress

/** Every registered handler receives the message. */
object BroadcastAddress : MessageAddress() {
    override fun toString(): String = "broadcast://all"
}
