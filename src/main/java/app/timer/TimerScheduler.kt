/*
 * Schedules, cancels and restores timer alarms through AlarmManager, each alarm sending a
 * broadcast to TimerAlarmReceiver with the timer's id. scheduleTimer and cancelTimer must build
 * matching PendingIntents, with the same receiver and a request code taken from the id's hash, so
 * that a cancel finds the alarm that was registered. restorePendingTimers reads pending rows from
 * the database, marks past one-shot timers as fired, moves past recurring ones forward through
 * rescheduleRecurring, and registers future ones again.
 */
package app.timer

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.util.Log

import app.agent2.TimerDao
import app.cron.CronTimeCalculator
import app.room.QueryStatement
import app.room.RoomTransactions
import app.storage2.TimerEntity
import com.lorlarix.osbot.event.timer.TimerAlarmReceiver
import java.util.concurrent.Callable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimerScheduler(
    val context: Context,
    val timerRepository: TimerDao
) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * Used only to format trigger times for log messages, in the device's default locale and time
     * zone.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    
    fun scheduleTimer(timer: TimerEntity) {
        val label = timer.label
        val intent = Intent(context, TimerAlarmReceiver::class.java).apply {
            putExtra("timer_id", timer.id)
        }
        // The request code is the id's hashCode, so each timer gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras when the same timer is scheduled again.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            timer.id.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val triggerTime = timer.triggerTimeMillis
        val timeStr = dateFormat.format(Date(triggerTime))

        // Tries three calls in falling precision: setAlarmClock, then setExactAndAllowWhileIdle if
        // that is refused with SecurityException, then plain inexact set.
        try {
            val alarmClockInfo = AlarmManager.AlarmClockInfo(triggerTime, null)
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
            Log.d("TimerScheduler", "Scheduled timer ${timer.id} '$label' at $timeStr (setAlarmClock)")
        } catch (e: SecurityException) {
            Log.w("TimerScheduler", "setAlarmClock failed, trying setExactAndAllowWhileIdle", e)
            try {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
                Log.d("TimerScheduler", "Scheduled timer ${timer.id} '$label' at $timeStr (setExactAndAllowWhileIdle)")
            } catch (e2: SecurityException) {
                Log.e("TimerScheduler", "Failed to schedule exact alarm, falling back to inexact", e2)
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
                Log.d("TimerScheduler", "Scheduled timer ${timer.id} '$label' at $timeStr (inexact fallback)")
            }
        }
    }
    
    fun cancelTimer(timerId: String) {
        val intent = Intent(context, TimerAlarmReceiver::class.java).apply {
            putExtra("timer_id", timerId)
        }
        // Built the same way as in scheduleTimer; a different request code or receiver would not
        // match the registered alarm, and the cancel would leave it in place.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            timerId.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        
        alarmManager.cancel(pendingIntent)
        // Also cancels the PendingIntent itself, not only the alarm that uses it.
        pendingIntent.cancel()
        
        Log.d("TimerScheduler", "Cancelled timer $timerId")
    }
    
    suspend fun restorePendingTimers() {
        timerRepository.moveToBackgroundTasks()

        val queryDao = timerRepository.timerDao
        val query = QueryStatement.acquire(0, "SELECT * FROM timers WHERE status = 'pending'")
        // Runs the pending-status query through Room on the DAO's database; the CancellationSignal
        // is never triggered here.
        val pendingTimers: List<TimerEntity> = RoomTransactions.query(queryDao.database, CancellationSignal(), Callable { queryDao.queryTimers(query) })
        Log.d("TimerScheduler", "Restoring ${pendingTimers.size} pending timers")
        
        // Taken once, so every timer is compared against the same moment.
        val now = System.currentTimeMillis()
        
        pendingTimers.forEach { timer ->
            if (timer.triggerTimeMillis <= now) {
                if (timer.cron != null) {
                    rescheduleRecurring(timer)
                } else {
                    // Missed one-shot timers are not run late; they are only recorded as fired at
                    // the current time.
                    timerRepository.updateStatus(timer.id, "fired", System.currentTimeMillis())
                    Log.d("TimerScheduler", "Timer ${timer.id} expired while app was down, marked as fired")
                }
            } else {
                scheduleTimer(timer)
            }
        }
    }

    suspend fun rescheduleRecurring(timer: TimerEntity) {
        // A timer without cron returns with no change.
        val cron = timer.cron ?: return
        val nextTime = CronTimeCalculator.nextCronTime(System.currentTimeMillis(), cron)
        // When no next time can be computed, the timer is marked cancelled instead of rescheduled.
        if (nextTime == null) {
            Log.w("TimerScheduler", "Cannot compute next trigger time for cron '$cron', marking cancelled")
            timerRepository.updateStatus(timer.id, "cancelled", null)
            return
        }
        // firedAt is cleared so the row reads as not yet fired, and the row is saved before the
        // alarm is set.
        val updated = timer.copy(triggerTimeMillis = nextTime, firedAt = null)
        timerRepository.updateTimer(updated)
        scheduleTimer(updated)
        Log.d("TimerScheduler", "Rescheduled recurring timer ${timer.id} to ${dateFormat.format(Date(nextTime))}")
    }
}
