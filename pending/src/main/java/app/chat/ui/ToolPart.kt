/*
 * MessagePart variant that wraps one ToolCall inside a message.
 */
package app.chat.ui

import com.lorlarix.osbot.agent.model.ToolCall

data class Tool(val toolCall: ToolCall) : MessagePart()
