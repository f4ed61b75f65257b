/*
 * Runs the system-action tools through ToolHarness and checks the intents they start, read from
 * the shadow application's started-activity queue. It also checks the alarm stream volume they set
 * through AudioManager. One test calls launch_app, open_settings, set_alarm, set_volume and
 * open_url in turn, reading each started intent right after the call that starts it.
 */
package device

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.provider.AlarmClock
import android.provider.Settings
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** System actions (SystemActionTool 0–10): the activities they start and the settings they change. */
@RunWith(RobolectricTestRunner::class)
class SystemActionToolTest {
    /**
     * Registers a SystemActionTool for each index from 0 through 10, eleven in all.
     */
    private val h = ToolHarness().apply { (0..10).forEach { registry.register(SystemActionTool(context, it)) } }
    /**
     * nextStartedActivity on this shadow removes and returns the oldest started intent, so each
     * read takes the intent of the call just before it.
     */
    private val app = shadowOf(h.context)

    @Test
    fun startsAppsSettingsAndAlarmsAndSetsTheVolume() {
        val notes = ComponentName("com.example.notes", "com.example.notes.Main")
        // A launcher activity for the package lets the package manager resolve a launch intent for
        // it.
        shadowOf(h.context.packageManager).apply {
            addActivityIfNotPresent(notes)
            addIntentFilterForActivity(notes, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        assertEquals("已启动 com.example.notes", h.text("launch_app", """{"package_name":"com.example.notes"}"""))
        assertEquals(notes, app.nextStartedActivity.component)
        // No app with that label is registered, so the lookup by app_name fails.
        assertEquals("未找到名为「记事本」的应用", (h.run("launch_app", """{"app_name":"记事本"}""") as ToolFailure).error)

        h.text("open_settings", """{"page":"bluetooth"}""")
        val settings = app.nextStartedActivity
        // The flags must equal FLAG_ACTIVITY_NEW_TASK alone, which a start from a non-activity
        // context needs.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS to Intent.FLAG_ACTIVITY_NEW_TASK, settings.action to settings.flags)

        // Hour and minutes are zero-padded in the reply, so 7 and 5 read 07:05.
        assertEquals("已设置 07:05 的闹钟", h.text("set_alarm", """{"hour":7,"minutes":5,"message":"起床"}"""))
        val alarm = app.nextStartedActivity
        assertEquals(listOf<Any?>(AlarmClock.ACTION_SET_ALARM, 7, 5, "起床"),
            listOf(alarm.action, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1), alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1), alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE)))
        // Without hour the range check fails before any intent is started.
        assertEquals("hour 需为 0-23", (h.run("set_alarm", """{"minutes":5}""") as ToolFailure).error)

        val am = h.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        h.text("set_volume", """{"stream":"alarm","percent":50}""")
        // 50 percent of the maximum is rounded: a maximum of 7 gives 3.5, which rounds to 4.
        assertEquals(Math.round(am.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2f), am.getStreamVolume(AudioManager.STREAM_ALARM))
        // Only http and https URLs are accepted, so a file URL is refused.
        assertEquals("只支持 http/https 网址", (h.run("open_url", """{"url":"file:///sdcard/a.txt"}""") as ToolFailure).error)
    }
}
