/*
 * Builds SmsWhitelistFilter from categories that are written to SettingsDataStore and read back,
 * then checks which events shouldDeliver lets through. A body containing a category keyword
 * passes, and one without it does not. A timer event passes. A category named ALL with no keywords
 * passes any body, and an empty category list blocks SMS.
 */
package app.events

import app.calls.data.SettingsDataStore
import app.update.SmsKeywordWhitelist
import com.lorlarix.osbot.event.OSEvent
import com.lorlarix.osbot.event.model.SmsCategory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Which events the SMS whitelist lets through, from the categories manage_sms_event stores. */
@RunWith(RobolectricTestRunner::class)
class SmsWhitelistFilterTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * An SMS_RECEIVED event with a fixed sender; only the body changes between cases.
     */
    private fun sms(body: String) = OSEvent("e", TriggerType.SMS_RECEIVED, "__background_tasks__", "task", mapOf("sender" to "10086", "body" to body))

    private fun filter(vararg categories: SmsCategory): SmsWhitelistFilter = runBlocking {
        // The whitelist is filled from the settings store, as the container fills it.
        SettingsDataStore(context).persistSmsEventCategories(categories.toList())
        // Each call persists and then reads back the categories. An empty vararg therefore stores
        // an empty list, replacing whatever was stored before.
        SmsWhitelistFilter(context, setOf(SmsKeywordWhitelist().apply { this.categories = SettingsDataStore(context).getSmsCategories() }))
    }

    @Test
    fun onlySmsMatchingACategoryKeywordIsDelivered() {
        val delivery = filter(SmsCategory("快递", listOf("取件码"), "提醒我取件"))
        assertEquals(listOf(true, false), listOf("您的取件码是 1234", "本月账单").map { delivery.shouldDeliver(sms(it)) })
        assertEquals(true, delivery.shouldDeliver(OSEvent("t", TriggerType.TIMER, "c", "task")))
        assertEquals(true, filter(SmsCategory("ALL", emptyList(), "总结")).shouldDeliver(sms("任何内容")))
        assertEquals(false, filter().shouldDeliver(sms("您的取件码是 1234")))
    }
}
