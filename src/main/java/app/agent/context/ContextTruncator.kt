/*
 * Cuts a conversation down to the newest messages that fit a token budget, without calling a
 * model. It caps the message count, sums TokenEstimator estimates backward from the end, and then
 * drops leading non-USER messages.
 */
package app.agent.context

import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import java.util.logging.Logger

object ContextTruncator {

    private val logger = Logger.getLogger("ContextTruncator")

    fun truncate(
        messages: List<Message>,
        budgetTokens: Int,
        reserveRatio: Double = 0.3,
        maxMessages: Int = 100
    ): List<Message> {
        if (messages.isEmpty()) return messages
        val inputBudget = ((1.0 - reserveRatio) * budgetTokens).toInt()

        // 硬消息上限：只取最近的消息
        val candidates = if (messages.size > maxMessages) messages.takeLast(maxMessages) else messages

        // 从后往前累加 token，超预算就停（超出的那条不计入）
        var accum = 0
        var cutIdx = candidates.size
        for (i in candidates.indices.reversed()) {
            val next = accum + TokenEstimator.estimateMessageTokens(candidates[i])
            // The overflowing message is not counted. Example: with inputBudget 700 and
            // newest-first estimates of 300, 300 and 200, the first two (600) are kept and the cut
            // falls before the third. If the newest message alone is over budget, nothing is kept.
            if (next > inputBudget) {
                cutIdx = i + 1
                break
            }
            if (i == 0) cutIdx = 0
            accum = next
        }

        // 从边界向后对齐到第一个 USER 消息
        val kept = candidates.subList(cutIdx, candidates.size)
        var alignIdx = -1
        for ((i, message) in kept.withIndex()) {
            if (message.role == MessageRole.USER) {
                alignIdx = i
                break
            }
        }

        // An alignIdx of 0, or -1 when there is no USER message, leaves kept unchanged.
        val result = if (alignIdx > 0) kept.subList(alignIdx, kept.size) else kept
        if (result.size < messages.size) {
            logger.info("Truncated ${messages.size} -> ${result.size} messages, ~$accum tokens (budget: $inputBudget)")
        }
        return result
    }
}
