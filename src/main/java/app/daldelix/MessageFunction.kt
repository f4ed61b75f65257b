/*
 * Shared helpers: a formatter that prefixes each message's content with a Chinese label for its
 * role, and a JSON setup that ignores unknown keys.
 */
package app.daldelix

import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import kotlinx.serialization.json.JsonBuilder

val MESSAGE_FORMATTER: (Message) -> String = { msg ->
        val tag = when (msg.role) {
            MessageRole.USER -> "对方"
            MessageRole.ASSISTANT -> "AI"
            MessageRole.TOOL -> "工具结果"
        }
        "$tag: ${msg.content}"
    }

val JSON_CONFIG: JsonBuilder.() -> Unit = {
        ignoreUnknownKeys = true
    }
