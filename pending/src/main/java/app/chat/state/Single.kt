package app.chat.state

import com.lorlarix.osbot.agent.model.Message

// Single message (user or assistant final response)
data class Single(
    val message: Message
) : ChatItem()
