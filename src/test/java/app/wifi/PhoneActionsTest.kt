/*
 * Checks send_sms and get_current_time from SmsAndTimeTool indexes 0 and 1, and send_intent from
 * SendIntentTool, all through ToolHarness. There, grant answers both the runtime permission
 * request and the consent prompt. The outcomes are read from Robolectric's SmsManager shadow and
 * from the application shadow's started activities and broadcasts.
 */
package app.wifi

import android.Manifest
import android.content.Intent
import android.net.Uri
import app.tools3.PermissionRequiredResult
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.telephony.SmsManager

/** send_sms and get_current_time (the container's UtilityTool 0/1) and send_intent. */
@RunWith(RobolectricTestRunner::class)
class PhoneActionsTest {
    private val h = ToolHarness().apply {
        listOf(SmsAndTimeTool(0), SmsAndTimeTool(1), SendIntentTool(context)).forEach(registry::register)
    }
    private val app = shadowOf(h.context)

    @Test
    fun sendsSmsAfterConsentAndNeedsThePermission() {
        val args = """{"phone_number":"+8613800000000","message":"到家了"}"""
        // Without SEND_SMS the call stops at PermissionRequiredResult naming that permission. Once
        // it is granted, a refused consent still fails, so sending needs both.
        assertEquals(Manifest.permission.SEND_SMS, (h.run("send_sms", args, grant = false) as PermissionRequiredResult).permission)
        app.grantPermissions(Manifest.permission.SEND_SMS)
        assertTrue(h.run("send_sms", args, grant = false) is ToolFailure)
        assertEquals("SMS sent to +8613800000000: 到家了", h.text("send_sms", args))
        val sent = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("+8613800000000" to "到家了", sent.destinationAddress to sent.text)
        // A missing phone_number fails with the combined required-fields message.
        assertEquals("Phone number and message are required", (h.run("send_sms", """{"message":"x"}""") as ToolFailure).error)
        // Only the shape is checked, because the date changes: four digits, a dash, two digits, a
        // dash, two digits.
        assertTrue(h.text("get_current_time", """{"format":"date","timezone":"UTC"}""").matches(Regex("\\d{4}-\\d\\d-\\d\\d")))
    }

    @Test
    fun sendsIntentsAndRefusesBlockedOrUnconsentedOnes() {
        val ok = h.text("send_intent", """{"type":"activity","action":"android.intent.action.VIEW","data":"https://example.com","flags":["FLAG_ACTIVITY_CLEAR_TOP"]}""")
        assertEquals("Intent sent successfully (type=activity, action=android.intent.action.VIEW, data=https://example.com)", ok)
        val started = app.nextStartedActivity
        assertEquals(Uri.parse("https://example.com"), started.data)
        // FLAG_ACTIVITY_NEW_TASK is added on top of the requested CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)

        // Broadcasts need consent, and refusing it gives this failure. The numeric extra 42 is
        // read back with getIntExtra.
        assertEquals("User denied consent to broadcast intent", (h.run("send_intent", """{"type":"broadcast","action":"x.PING"}""", grant = false) as ToolFailure).error)
        h.text("send_intent", """{"type":"broadcast","action":"x.PING","extras":{"n":42}}""")
        assertEquals(42, app.broadcastIntents.last().getIntExtra("n", 0))
        // The blocked action, the missing type and the CALL without permission all end without
        // starting an activity, as the assertNull confirms.
        assertTrue((h.run("send_intent", """{"type":"activity","action":"android.intent.action.MASTER_CLEAR"}""") as ToolFailure).error.contains("blocked"))
        assertTrue((h.run("send_intent", """{"action":"android.intent.action.VIEW"}""") as ToolFailure).error.startsWith("Invalid type"))
        assertTrue(h.run("send_intent", """{"type":"activity","action":"android.intent.action.CALL","data":"tel:1"}""", grant = false) is PermissionRequiredResult)
        assertNull(app.nextStartedActivity)
    }
}
