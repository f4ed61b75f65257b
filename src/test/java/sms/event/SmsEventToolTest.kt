/*
 * Drives the manage_sms_event tool through ToolHarness and reads its categories back from
 * h.settings with getSmsCategories. The steps run in order, each seeing the state the previous one
 * left: list while empty, two adds, list, remove, then two parameter errors.
 */
package sms.event

import app.tools3.ToolFailure
import app.tools3.ToolHarness
import com.lorlarix.osbot.event.model.SmsCategory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** manage_sms_event keeps the categories in the one store the SMS receiver reads. */
@RunWith(RobolectricTestRunner::class)
class SmsEventToolTest {
    private val h = ToolHarness().apply { registry.register(SmsEventTool(settings)) }

    @Test
    fun addsListsAndRemovesCategories() {
        assertTrue(h.text("manage_sms_event", """{"action":"list"}""").contains("无分类"))
        // Keywords arrive as one space-separated string; leading, trailing and repeated spaces are
        // dropped, giving ["取件码", "驿站"].
        h.text("manage_sms_event", """{"action":"add_category","name":"快递","keywords":" 取件码  驿站 ","task":"提醒我取快递"}""")
        // With no name the category is stored as ALL with an empty keyword list.
        h.text("manage_sms_event", """{"action":"add_category","task":"总结短信"}""")
        assertEquals(listOf(SmsCategory("快递", listOf("取件码", "驿站"), "提醒我取快递"), SmsCategory("ALL", emptyList(), "总结短信")),
            runBlocking { h.settings.getSmsCategories() })
        assertTrue(h.text("manage_sms_event", """{"action":"list"}""").contains("[快递] 关键字: 取件码, 驿站 → 任务: 提醒我取快递"))
        // remove_category without a name still removes one of the two categories, leaving one.
        assertTrue(h.text("manage_sms_event", """{"action":"remove_category"}""").contains("剩余分类数: 1"))

        // Every name other than ALL needs keywords, so this add fails with that message.
        assertEquals("Non-ALL category requires keywords parameter",
            (h.run("manage_sms_event", """{"action":"add_category","name":"银行","task":"x"}""") as ToolFailure).error)
        assertEquals("Missing required parameter: action", (h.run("manage_sms_event", "{}") as ToolFailure).error)
    }
}
