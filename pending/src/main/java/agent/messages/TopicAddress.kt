package agent.messages

import app.util5.AppUtils

data class TopicAddress(
    val topicName: String,
) : AppUtils() {
    override fun toString(): String = "topic://$topicName"
}
