/*
 * Checks hangup_phone in two steps through ToolHarness. Without the ANSWER_PHONE_CALLS grant, the
 * call yields a PermissionRequiredResult naming that permission. Once the permission is granted
 * and Telecom reports a call in progress, the tool's answer follows what TelecomManager says it
 * ended.
 */
package call

import android.Manifest
import android.telecom.TelecomManager
import app.tools3.PermissionRequiredResult
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** hangup_phone asks TelecomManager to end the call once ANSWER_PHONE_CALLS is granted. */
@RunWith(RobolectricTestRunner::class)
class HangupPhoneToolTest {
    @Test
    fun needsThePermissionThenEndsTheCallThroughTelecom() {
        val h = ToolHarness().apply { registry.register(HangupPhoneTool(context)) }
        // With grant = false the harness runs the tool without granting permissions, so the
        // permission request comes back instead of a result.
        assertEquals(Manifest.permission.ANSWER_PHONE_CALLS, (h.run("hangup_phone", "{}", grant = false) as PermissionRequiredResult).permission)
        shadowOf(h.context).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS)
        // A call is marked as active so that the failure checked next depends on the end-call
        // result.
        shadowOf(h.context.getSystemService(TelecomManager::class.java)).setIsInCall(true)
        // Robolectric's TelecomManager reports that no call was ended.
        assertEquals("当前没有可挂断的通话", (h.run("hangup_phone", "{}") as ToolFailure).error)
    }
}
