/*
 * Holds the tool calls found in a text with the text left after cleaning.
 */
package app.agent

import com.lorlarix.osbot.agent.model.ToolCall

data class ParseResult(val toolCalls: List<ToolCall>, val cleanedText: String)
