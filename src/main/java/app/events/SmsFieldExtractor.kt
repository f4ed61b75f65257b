package app.events

import android.telephony.SmsMessage
import com.lorlarix.osbot.event.model.SmsCategory

/**
 * SMS 触发器里两个字段提取 lambda：
 *  1. [categoryFormatter] — 把 [SmsCategory] 渲染成 `[name] task` 字符串。
 *  2. [bodyExtractor] — 从 [SmsMessage] 取出原始 body，`null` 安全。
 */
object SmsFieldExtractor {
    /** 将 [SmsCategory] 渲染为 `[name] task`。 */
    val categoryFormatter: (SmsCategory) -> String = { category ->
        "[${category.name}] ${category.task}"
    }

    /** null 安全地从 [SmsMessage] 取出原始文本。 */
    val bodyExtractor: (SmsMessage) -> String = { it.messageBody ?: "" }
}
