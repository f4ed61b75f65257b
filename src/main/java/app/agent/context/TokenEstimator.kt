package app.agent.context

import com.lorlarix.osbot.agent.model.Message

/**
 * Rough token counts for the context budget.
 */
object TokenEstimator {
    /**
     * Rough token count from character count.
     * About 1.5 CJK chars per token and about 4 other chars per token.
     */
    fun estimateTokens(text: String): Int {
        if (text.isEmpty()) return 0
        var nonCjk = 0
        var cjk = 0
        // Iterates UTF-16 chars, so a character outside the BMP counts as two non-CJK chars.
        for (c in text) {
            when {
                // The ranges are CJK Unified Ideographs, Extension A, CJK symbols and
                // punctuation, Hiragana, Katakana, and halfwidth and fullwidth forms.
                c.code in 0x4E00..0x9FFF || c.code in 0x3400..0x4DBF ||
                c.code in 0x3000..0x303F || c.code in 0x3040..0x309F ||
                c.code in 0x30A0..0x30FF || c.code in 0xFF00..0xFFEF -> cjk++
                else -> nonCjk++
            }
        }
        return maxOf(1, (nonCjk / 4.0 + cjk / 1.5).toInt())
    }

    /**
     * Estimate total tokens for a message including overhead.
     */
    fun estimateMessageTokens(message: Message): Int {
        var tokens = estimateTokens(message.content)
        message.toolCalls?.forEach { call ->
            tokens += estimateTokens(call.name)
            tokens += estimateTokens(call.arguments.toString())
            call.result?.let { tokens += estimateTokens(it) }
        }
        // A fixed overhead of 4 per message, added even when the content is empty.
        tokens += 4
        return tokens
    }
}
