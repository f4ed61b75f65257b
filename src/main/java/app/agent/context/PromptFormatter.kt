/*
 * Turns messages and tool calls into short text lines for the compaction prompt, and strips
 * markdown code fences from regex matches.
 */
package app.agent.context

import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.agent.model.ToolCall

object PromptFormatter {

    // --- 单消息格式化 ---

    /** "tool_name(status)" */
    val toolCallFormatter: (ToolCall) -> String = { "${it.name}(${ it.status})" }

    /** "角色[id] [调用: ...]: 内容" —— 用于压缩摘要提示 */
    val messageFormatter: (Message) -> String = {
        val roleTag = when (it.role) {
            MessageRole.USER -> "用户"
            MessageRole.ASSISTANT -> "助手"
            // Tool results carry their toolCallId in the tag. A non-null toolCalls list adds
            // bracketed calls, with empty brackets for an empty list.
            MessageRole.TOOL -> "工具[${it.toolCallId}]"
        }
        val calls = it.toolCalls?.joinToString(
            separator = ", ",
            transform = toolCallFormatter
        )?.let { " [调用: $it]" } ?: ""
        "$roleTag$calls: ${it.content.take(2000)}"
    }

    // --- Markdown 代码块处理 ---

    /** 剥离可能的 markdown 代码块标记（含语言标识行） */
    val fenceStripper: (MatchResult) -> String = {
        var r = it.value.removePrefix("```").removeSuffix("```").trim()
        val lines = r.lines()
        if (lines.isNotEmpty() && Regex("^[a-zA-Z]+$").matches(lines[0])) {
            // Example: a fenced block with the first line json and the body {} becomes {}. A fence
            // holding one bare word comes out empty.
            r = lines.drop(1).joinToString("\n")
        }
        r
    }
}
