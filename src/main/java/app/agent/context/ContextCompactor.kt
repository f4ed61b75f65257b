/*
 * Shrinks a conversation to fit a token budget by keeping a recent tail of messages and replacing
 * everything before it with one summary written by the model. compact uses TokenEstimator to pick
 * the split point and asks summarize for the summary through a streamed chat call. It falls back
 * to ContextTruncator.truncate when there is nothing old to summarize, when the call throws, or
 * when the summary is blank. Otherwise it returns a new list: the summary message, then the recent
 * messages unchanged.
 */
package app.agent.context

import android.util.Log
import app.openai.LlmClient
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import llm.client.ErrorEvent
import llm.client.LlmConfig
import llm.client.TextDeltaEvent
import java.util.UUID

object ContextCompactor {

    suspend fun compact(
        messages: List<Message>,
        budgetTokens: Int,
        reserveRatio: Double,
        llmClient: LlmClient,
        config: LlmConfig
    ): List<Message> {
        // Example: budgetTokens 10000 and reserveRatio 0.3 give inputBudget 7000,
        // targetInputBudget 4200 and a tail budget of 2520, so the recent tail gets 36% of the
        // input budget.
        val inputBudget = ((1.0 - reserveRatio) * budgetTokens).toInt()
        val targetInputBudget = (inputBudget * 0.6).toInt()
        Log.i("ContextCompactor", "Compacting: ${messages.size} messages, inputBudget=$inputBudget, target=$targetInputBudget")

        // 1. 保留最近 token 预算中的消息
        val recentBudget = (targetInputBudget * 0.6).toInt()
        var recentIdx = messages.size
        var accum = 0
        for (i in messages.indices.reversed()) {
            accum += TokenEstimator.estimateMessageTokens(messages[i])
            // The message that pushes the total over the budget is left out of the tail. If the
            // loop reaches index 0 without overflowing, the whole list fits and the split becomes
            // 0.
            if (accum > recentBudget) {
                recentIdx = i + 1
                break
            }
            if (i == 0) recentIdx = 0
        }
        // 向后对齐：找到边界后第一个 USER 消息
        for (i in recentIdx until messages.size) {
            // Moves the split forward so the tail starts on a USER message; if no USER message
            // follows, the split stays where the budget put it.
            if (messages[i].role == MessageRole.USER) {
                recentIdx = i
                break
            }
        }
        // Zero means the whole history fits the tail, or the list is empty, so there is nothing to
        // summarize.
        if (recentIdx <= 0) {
            Log.w("ContextCompactor", "No old messages to compress, fallback to truncation")
            return ContextTruncator.truncate(messages, budgetTokens, reserveRatio)
        }
        val oldMessages = messages.subList(0, recentIdx)
        val recentMessages = messages.subList(recentIdx, messages.size)
        Log.i("ContextCompactor", "Split: old=${oldMessages.size}, recent=${recentMessages.size}")

        // 2. LLM 摘要（失败则降级为截断）
        val summary = try {
            summarize(oldMessages, llmClient, config)
        } catch (e: Exception) {
            Log.e("ContextCompactor", "Summarization failed, fallback to truncation", e)
            return ContextTruncator.truncate(messages, budgetTokens, reserveRatio)
        }
        if (summary.isBlank()) {
            Log.w("ContextCompactor", "Empty summary, fallback to truncation")
            return ContextTruncator.truncate(messages, budgetTokens, reserveRatio)
        }

        // The summary is added as a USER message whose content is a fixed header line followed by
        // the summary text.
        val summaryMsg = Message(id = UUID.randomUUID().toString(), role = MessageRole.USER, content = "[以下是之前对话的摘要]\n$summary")

        val result = listOf(summaryMsg) + recentMessages
        val totalTokens = result.sumOf { TokenEstimator.estimateMessageTokens(it) }
        Log.i("ContextCompactor", "Compacted: ${messages.size} -> ${result.size} messages, ~$totalTokens tokens")
        return result
    }

    private suspend fun summarize(
        messages: List<Message>,
        llmClient: LlmClient,
        config: LlmConfig
    ): String {
        val text = messages.joinToString("\n", transform = PromptFormatter.messageFormatter)
        val prompt = Message(
            id = UUID.randomUUID().toString(),
            role = MessageRole.USER,
            content = """
你是对话历史压缩器。将以下对话历史压缩为简洁摘要。

必须保留：
- 用户最初的请求和当前正在进行的任务
- 已完成的操作和结果（文件修改、API 调用等）
- 做出的决策及原因
- 未完成的 TODO 和待解决的问题
- 所有标识符（文件路径、ID、URL 等）原样保留

优先保留近期上下文。输出纯文本摘要，不超过 500 字。

---
""".trimStart() + text
        )
        // Only temperature and maxTokens change for this call; every other setting is copied from
        // the caller's config.
        val summaryConfig = config.copy(temperature = 0.1, maxTokens = 1024)
        val sb = StringBuilder()
        llmClient.streamChat(listOf(prompt), emptyList(), summaryConfig).collect { event ->
            // A stream error fails the summary, so compact falls back to truncation.
            if (event is TextDeltaEvent) sb.append(event.text) else if (event is ErrorEvent) throw IllegalStateException(event.message)
        }
        return sb.toString().trim()
    }
}
