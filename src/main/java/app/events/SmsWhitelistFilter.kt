/*
 * Decides whether an event is delivered by checking it against every configured SMS keyword
 * whitelist. Only SMS_RECEIVED events are checked, and any single whitelist can block one. Events
 * of other types, or an empty rule set, always pass.
 */
package app.events

import android.content.Context
import android.util.Log
import app.update.SmsKeywordWhitelist
import com.lorlarix.osbot.event.OSEvent

/**
 * 按 SMS 关键词白名单判断事件是否放行。
 */
class SmsWhitelistFilter(
        val context: Context,
        /** [SmsKeywordWhitelist] 列表；空集合即不做过滤、全部放行。 */
        val rules: Set<SmsKeywordWhitelist>
) {

    /**
     * @return true 表示该事件应投递；false 表示被任一 whitelist 拦住。
     */
    fun shouldDeliver(event: OSEvent): Boolean {
        var foundBlocker: SmsKeywordWhitelist? = null
        for (whitelist in rules) {
            if (event.type == TriggerType.SMS_RECEIVED) {
                val categories = whitelist.categories
                // 没有任何分类的白名单拦下所有短信
                if (categories.isEmpty()) {
                    foundBlocker = whitelist
                    break
                }
                // A category named "ALL" lets every SMS through this whitelist.
                val hasAllCategory = categories.any { it.name == "ALL" }
                if (!hasAllCategory) {
                    val message = event.formatMessage()
                    // Case is ignored, so keyword "CODE" matches "your code 1234". The whitelist
                    // passes if any keyword from any of its categories appears in the formatted
                    // message.
                    if (!categories.any { category ->
                                    category.keywords.any {
                                        message.contains(it, ignoreCase = true)
                                    }
                                }
                    ) {
                        foundBlocker = whitelist
                        break
                    }
                }
            }
        }
        // Reaching here with a blocker means a whitelist stopped the loop early, so the event is
        // dropped.
        if (foundBlocker != null) {
            Log.d("OSEventManager", "Event blocked by 'SmsKeywordWhitelist': ${event.type}")
            return false
        }
        return true
    }
}
