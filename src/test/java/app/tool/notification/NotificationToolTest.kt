/*
 * Checks that send_notification first asks for POST_NOTIFICATIONS, then posts a single
 * notification on a high-importance "super_island" channel, and that it rejects a call without
 * content.
 */
package app.tool.notification

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import app.tools3.PermissionRequiredResult
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationToolTest {
    /**
     * The harness supplies the context, registry and runner; the notification tool is added to its
     * registry.
     */
    private val h = ToolHarness().apply { registry.register(NotificationTool(context)) }

    @Test
    fun postsOnAHighImportanceChannelOnceNotificationsAreAllowed() {
        val args = """{"title":"Timer","content":"Tea is ready"}"""
        // With grant = false, the run yields a permission request for POST_NOTIFICATIONS instead
        // of posting.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, (h.run("send_notification", args, grant = false) as PermissionRequiredResult).permission)
        shadowOf(h.context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The success text ends with the notification's title.
        assertTrue(h.text("send_notification", args).endsWith(": Timer"))
        val nm = h.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(nm).allNotifications.single()
        assertEquals("super_island", posted.channelId)
        // The channel is created with high importance, not just referenced by id.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("super_island").importance)
        // A missing content field is reported by parameter name.
        assertEquals("Missing required parameter: content", (h.run("send_notification", """{"title":"x"}""") as ToolFailure).error)
    }
}
