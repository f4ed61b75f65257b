package agent.messages

data class TopicAddress(
    val topicName: String,
) : MessageAddress() {
    override fun toString(): String = "topic://$topicName"
}
