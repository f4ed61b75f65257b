/*
 * Tests the two call tools against real call settings and a Room call database. dial_phone is
 * checked in three ways: it needs CALL_PHONE, it refuses while outbound calls are off, and it
 * blocks until CallRecordManager reports a summary when dialing with a purpose. manage_call_event
 * is checked by switching auto answer and setting the prompt, with the resulting values read back
 * from CallSettings flows. A background coroutine stands in for the AI-handled call, finishing a
 * record once dial_phone has hooked the summary callback.
 */
package app.tools

import android.Manifest
import android.content.Intent
import androidx.room.Room
import app.call.settings.CallSettings
import app.nornedex.CallRecordManager
import app.tools3.PermissionRequiredResult
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import com.lorlarix.osbot.tools.nornedex.data.CallDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** dial_phone (waiting on the call records for the summary) and manage_call_event on the call settings store. */
@RunWith(RobolectricTestRunner::class)
class CallToolsTest {
    private val h = ToolHarness()
    private val calls = CallSettings(h.context)
    private val db = Room.databaseBuilder(h.context, CallDatabase::class.java, "call_database").build()
    private val records = CallRecordManager(db.callRecordDao())
    /**
     * Both tools share the same CallSettings. DialPhoneTool also gets the record manager, whose
     * summary it waits on.
     */
    init { listOf(ManageCallEventTool(calls), DialPhoneTool(h.context, calls, records)).forEach(h.registry::register) }

    @After
    fun close() = db.close()

    @Test
    fun dialsOnlyWhenOutboundCallsAreOnAndCallingIsAllowed() = runBlocking {
        val args = """{"phone_number":"10086","purpose":"告知会议改到4点"}"""
        // Without the permission, the tool asks for CALL_PHONE before checking anything else.
        assertEquals(Manifest.permission.CALL_PHONE, (h.run("dial_phone", args, grant = false) as PermissionRequiredResult).permission)
        shadowOf(h.context).grantPermissions(Manifest.permission.CALL_PHONE)
        // The permission alone is not enough; outbound calls must also be enabled in settings.
        assertEquals("外拨功能未启用，请在设置中开启", (h.run("dial_phone", args) as ToolFailure).error)
        calls.setOutboundEnabled(true)
        // The call the AI handles: it ends with a summary once dial_phone waits for one.
        CoroutineScope(Dispatchers.Default).launch {
            // Polls until dial_phone has installed its summary callback. Finishing the record
            // earlier would deliver the summary to no one, and the tool would keep waiting.
            while (records.onSummaryCallback == null) delay(10)
            records.startRecord("10086", null, "OUTGOING")
            records.finishRecord("已告知", "告知会议改到4点", null)
        }
        // The reply combines the purpose, the number and the summary passed to finishRecord.
        assertEquals("通话完成。目的：告知会议改到4点，对象：10086，摘要：已告知", h.text("dial_phone", args))
        // The purpose of an AI-handled call is persisted in the call settings.
        assertEquals("告知会议改到4点", calls.dataStore.data.first()[CallSettings.OUTBOUND_PURPOSE_KEY])
        // Without a purpose, the tool dials directly and returns at once, without AI takeover.
        assertEquals("已拨打 10086（普通拨号，未启用AI接管）", h.text("dial_phone", """{"phone_number":"10086"}"""))
        val dialed = shadowOf(h.context).nextStartedActivity
        // A started activity carries ACTION_CALL with a tel: URI for the number.
        assertEquals(Intent.ACTION_CALL to "tel:10086", dialed.action to dialed.dataString)
        assertEquals("Missing phone_number parameter", (h.run("dial_phone", "{}") as ToolFailure).error)
    }

    @Test
    fun switchesAutoAnswerAndSetsThePersona() = runBlocking {
        assertTrue(h.text("manage_call_event", """{"action":"status"}""").startsWith("自动接听: ❌ 已关闭"))
        // A request for 30 seconds is not taken as given: both the reply and the stored delay
        // below are 10 seconds.
        assertEquals("已开启自动接听，延迟 10秒", h.text("manage_call_event", """{"action":"enable","delay_seconds":30}"""))
        h.text("manage_call_event", """{"action":"set_prompt","prompt":"你是前台"}""")
        // Reads back all three settings after the enable and set_prompt actions.
        assertEquals(Triple(true, 10, "你是前台"), Triple(calls.autoAnswer.first(), calls.autoAnswerDelay.first(), calls.systemPrompt.first()))
        h.text("manage_call_event", """{"action":"disable"}""")
        assertEquals(false, calls.autoAnswer.first())
        // set_prompt without a prompt fails with the parameter's name.
        assertEquals("Missing prompt parameter", (h.run("manage_call_event", """{"action":"set_prompt"}""") as ToolFailure).error)
    }
}
