package app.util

import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Merges runs of consecutive user messages into the first one, appending the later ones with their time.
fun List<Message>.mergeUserMessages(): List<Message> {
    // With zero or one message the same list instance is returned.
    if (size <= 1) return this

    val timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
    val result = mutableListOf<Message>()
    var index = 0
    while (index < size) {
        if (this[index].role != MessageRole.USER) {
            result += this[index]
            index++
            continue
        }

        // The first message of a run keeps its role, timestamp and other fields; later ones only
        // contribute content and images.
        val message: Message = this[index]
        index++
        var nextIndex = index
        while (nextIndex < size && this[nextIndex].role == MessageRole.USER) {
            nextIndex++
        }

        if (nextIndex == index) {
            result += message
        } else {
            val mergedContentBuilder = StringBuilder(message.content)
            val mergedImages = ArrayList<ImageContent>()
            message.images?.let { mergedImages.addAll(it) }
            while (index < nextIndex) {
                val supplementary = this[index]
                // Times are formatted in the device's default zone, so the appended label depends
                // on the device setting.
                val time =
                    Instant.ofEpochMilli(supplementary.timestamp)
                        .atZone(ZoneId.systemDefault())
                        .format(timeFormatter)
                mergedContentBuilder.append("\n\n[\u8865\u5145 " + time + "]: " + supplementary.content)
                supplementary.images?.let { mergedImages.addAll(it) }
                index++
            }
            result +=
                message.copy(
                    content = mergedContentBuilder.toString(),
                    images = mergedImages.takeIf { it.isNotEmpty() },
                )
        }
        // Skips past the whole run, whose messages were already appended.
        index = nextIndex
    }
    return result
}
