/*
 * Runs TimerTool through ToolHarness, with a TimerDao over the app database and a TimerScheduler
 * whose alarms land on Robolectric's shadow AlarmManager. The tests read stored rows back through
 * row and compare them with scheduledAlarms, so a timer's stored triggerTimeMillis and its alarm
 * are checked together. The assertions expect ids to be handed out as 0001, 0002 in the order the
 * timers are set.
 */
package app.wifi

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import app.agent2.TimerDao
import app.conversation.AgentCore
import app.cron.CronTimeCalculator
import app.storage2.TimerEntity
import app.timer.TimerScheduler
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The timer tool stores timers in the app database and sets their alarms; a fired alarm starts the task service. */
@RunWith(RobolectricTestRunner::class)
class TimerToolTest {
    private val h = ToolHarness()
    private val timers = TimerDao(AgentCore.database(h.context).timerDao())
    private val scheduler = TimerScheduler(h.context, timers)
    private val alarms = shadowOf(h.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * The tool shares timers and scheduler with the test's own checks, so whatever it stores or
     * schedules is visible to row and to alarms.
     */
    init { h.registry.register(TimerTool(timers, scheduler)) }

    private fun fail(args: String) = (h.run("timer", args) as ToolFailure).error
    /**
     * The !! fails the test when no row has that id.
     */
    private fun row(id: String) = runBlocking { timers.findTimer(id) }!!

    @Test
    fun setStoresTheTimerAndSetsItsAlarmWhichStartsTheTaskServiceWhenItFires() {
        val before = System.currentTimeMillis()
        // With a delay of 3600 s, the alarm must land 3,600,000 ms after the time read before the
        // call. Up to 10 s is allowed for the call itself.
        val reply = h.text("timer", """{"action":"set","delay_seconds":3600,"task":"朗读天气预报"}""")
        assertTrue(reply, reply.contains("- ID: 0001") && reply.contains("单次定时器"))
        val timer = row("0001")
        // A timer set through the tool is stored under the __background_tasks__ conversation id,
        // with status pending.
        assertEquals(listOf("朗读天气预报", "pending", "__background_tasks__"), listOf(timer.label, timer.status, timer.conversationId))
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(timer.triggerTimeMillis, alarm.triggerAtMs)
        assertTrue(alarm.triggerAtMs - before in 3_600_000L..3_610_000L)

        // Firing the alarm and then idling the main looper delivers it. The delivery must start
        // the named service, with the timer's id as the timer_id extra.
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(h.context).nextStartedService
        assertEquals("com.lorlarix.osbot.event.TaskForegroundService", started.component?.className)
        assertEquals("0001", started.getStringExtra("timer_id"))
    }

    @Test
    fun listGetUpdateAndCancelWorkOnTheStoredTimer() {
        // By creation order, the cron timer is 0001 and the delay timer is 0002.
        h.text("timer", """{"action":"set","cron":"30 8 * * 1-5","task":"汇报日程","label":"早报"}""")
        h.text("timer", """{"action":"set","delay_seconds":60,"task":"喝水"}""")
        val list = h.text("timer", """{"action":"list"}""")
        assertTrue(list, list.startsWith("待执行的定时器 (2 个)") && list.contains("循环 (cron: 30 8 * * 1-5)"))
        // From Saturday 2026-12-19 10:00 the weekday rule next fires on Monday the 21st at 08:30.
        val saturday = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 19, 10, 0, 0) }.timeInMillis
        val next = Calendar.getInstance().apply { timeInMillis = CronTimeCalculator.nextCronTime(saturday, "30 8 * * 1-5")!! }
        assertEquals(listOf(21, 8, 30, 0), listOf(next[Calendar.DAY_OF_MONTH], next[Calendar.HOUR_OF_DAY], next[Calendar.MINUTE], next[Calendar.SECOND]))

        // Updating with delay_seconds turns the cron timer into a one-shot: cron becomes null and
        // its Type reads One-time. Both timers still hold an alarm.
        h.text("timer", """{"action":"update","timer_id":"0001","label":"晨报","delay_seconds":120}""")
        val details = h.text("timer", """{"action":"get","timer_id":"0001"}""")
        assertTrue(details, details.contains("- Label: 晨报") && details.contains("- Type: One-time"))
        assertEquals(null, row("0001").cron)
        assertEquals(2, alarms.scheduledAlarms.size)

        // Cancel sets the row's status to cancelled and removes only that timer's alarm, leaving
        // the one for 0001.
        assertEquals("定时器已取消: 喝水 (ID: 0002)", h.text("timer", """{"action":"cancel","timer_id":"0002"}"""))
        assertEquals("cancelled", row("0002").status)
        assertEquals(listOf(row("0001").triggerTimeMillis), alarms.scheduledAlarms.map { it.triggerAtMs })
        // A cancelled timer can be neither cancelled again nor updated; each attempt fails with
        // its own message.
        assertEquals("Timer 0002 is already cancelled", fail("""{"action":"cancel","timer_id":"0002"}"""))
        assertEquals("Timer 0002 is cancelled, only pending timers can be updated", fail("""{"action":"update","timer_id":"0002","task":"x"}"""))
        assertTrue(h.text("timer", """{"action":"list"}""").startsWith("待执行的定时器 (1 个)"))
    }

    @Test
    fun aTriggerTimeWithAnOffsetIsReadInThatOffset() {
        h.text("timer", """{"action":"set","trigger_time":"2030-01-15T09:00:00-05:00","task":"t"}""")
        // The -05:00 offset is applied as written, so 09:00 there is stored as the instant of
        // 14:00 UTC.
        assertEquals(1894716000000L, row("0001").triggerTimeMillis)
    }

    @Test
    fun rejectsWhatTheToolChecks() {
        // None of these checks leaves an alarm behind, as the last line confirms.
        assertEquals("Missing required parameter: action", fail("{}"))
        assertEquals("Unknown action: stop. Use set, get, update, cancel, or list.", fail("""{"action":"stop"}"""))
        assertEquals("Missing required parameter: task", fail("""{"action":"set","delay_seconds":5}"""))
        assertEquals("Must provide one of: delay_seconds, trigger_time, or cron", fail("""{"action":"set","task":"t"}"""))
        assertEquals("Provide only one of: delay_seconds, trigger_time, or cron", fail("""{"action":"set","task":"t","delay_seconds":5,"cron":"* * * * *"}"""))
        assertEquals("delay_seconds must be positive", fail("""{"action":"set","task":"t","delay_seconds":0}"""))
        // A trigger_time with no offset that lies in the past is rejected.
        assertEquals("trigger_time must be in the future", fail("""{"action":"set","task":"t","trigger_time":"2020-01-15T09:00:00"}"""))
        // Hour 25 is out of range and fails to parse. 0 0 31 2 * parses, but it never matches
        // because February has no 31st, so no next time exists.
        assertTrue(fail("""{"action":"set","task":"t","cron":"0 25 * * *"}""").startsWith("Invalid cron expression"))
        assertEquals("Cannot compute next trigger time for cron: 0 0 31 2 *", fail("""{"action":"set","task":"t","cron":"0 0 31 2 *"}"""))
        assertEquals("Timer not found: 0042", fail("""{"action":"get","timer_id":"0042"}"""))
        assertEquals("Missing required parameter: timer_id", fail("""{"action":"cancel"}"""))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun restoreMarksMissedOneShotsFiredAndReschedulesTheRest() = runBlocking {
        val now = System.currentTimeMillis()
        // Builds pending rows directly in the database under old_chat, bypassing the tool.
        fun timer(id: String, at: Long, cron: String?) = TimerEntity(id, id, "t", at, "old_chat", "pending", cron, now, null)
        timers.insertTimer(timer("0001", now - 60_000, null))
        timers.insertTimer(timer("0002", now - 60_000, "0 9 * * *"))
        timers.insertTimer(timer("0003", now + 60_000, null))
        // After restore, the past one-shot is marked fired, the past cron timer moves to a future
        // time, and the future one-shot stays pending. The two timers still pending get alarms.
        scheduler.restorePendingTimers()
        assertEquals("fired", row("0001").status)
        assertTrue(row("0002").triggerTimeMillis > now)
        assertEquals(listOf("0002", "0003"), timers.getPendingTimers("__background_tasks__").map { it.id }.sorted())
        assertEquals(2, alarms.scheduledAlarms.size)
    }
}
