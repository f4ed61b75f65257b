package app.timer

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.util.Log

import app.data.PendingTimersQuery
import app.data.TimerStatusUpdate
import app.data.TimerUpdateTask

import app.repository.TimerRepository

import app.storage2.TimerEntity

import app.util5.AppUtils

import app.verify.VerifyTask

import com.lorlarix.osbot.event.timer.TimerAlarmReceiver

import app.room.b_2
import app.room.s_2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimerScheduler(
    val context: Context,
    val timerRepository: TimerRepository
) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * SimpleDateFormat is not thread-safe. Here it only formats log text.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    
    fun scheduleTimer(timer: TimerEntity) {
        val label = timer.label
        val intent = Intent(context, TimerAlarmReceiver::class.java).apply {
            putExtra("timer_id", timer.id)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            timer.id.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val triggerTime = timer.triggerTimeMillis
        val timeStr = dateFormat.format(Date(triggerTime))

        // Tries setAlarmClock first, then an exact idle alarm, then an inexact one. Only the last
        // call has no catch around it.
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
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            timerId.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        
        // Removes the scheduled alarm and also invalidates the PendingIntent token itself.
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
        
        Log.d("TimerScheduler", "Cancelled timer $timerId")
    }
    
    suspend fun restorePendingTimers() {
        val taskDao = timerRepository.timerDao
        b_2.d(taskDao.database, VerifyTask(2, taskDao))

        val queryDao = timerRepository.timerDao
        val query = s_2.k(0, "SELECT * FROM timers WHERE status = 'pending'")
        val pendingTimers = b_2.c(queryDao.database, CancellationSignal(), PendingTimersQuery(queryDao, query, 0)) as List<TimerEntity>
        Log.d("TimerScheduler", "Restoring ${pendingTimers.size} pending timers")
        
        // now is read once, so a trigger time exactly equal to it counts as expired.
        val now = System.currentTimeMillis()
        
        pendingTimers.forEach { timer ->
            if (timer.triggerTimeMillis <= now) {
                // Past-due recurring timers move forward to a new time instead of being marked
                // fired.
                if (timer.cron != null) {
                    rescheduleRecurring(timer)
                } else {
                    val dao = timerRepository.timerDao
                    // The fired time recorded is the restore time, not the original trigger time.
                    b_2.d(dao.database, TimerStatusUpdate(dao, "fired", System.currentTimeMillis(), timer.id))
                    Log.d("TimerScheduler", "Timer ${timer.id} expired while app was down, marked as fired")
                }
            } else {
                scheduleTimer(timer)
            }
        }
    }

    suspend fun rescheduleRecurring(timer: TimerEntity) {
        val cron = timer.cron ?: return
        // The next run is computed from the current time, so missed occurrences are skipped, not
        // replayed.
        val nextTime = AppUtils.nextCronTime(System.currentTimeMillis(), cron)
        // A cron with no next time is cancelled and never scheduled again.
        if (nextTime == null) {
            Log.w("TimerScheduler", "Cannot compute next trigger time for cron '$cron', marking cancelled")
            val dao = timerRepository.timerDao
            b_2.d(dao.database, TimerStatusUpdate(dao, "cancelled", null, timer.id))
            return
        }
        val updated = timer.copy(triggerTimeMillis = nextTime, firedAt = null)
        val dao = timerRepository.timerDao
        // The updated row is stored before the alarm is set. firedAt is cleared so the next run
        // starts unfired.
        b_2.d(dao.database, TimerUpdateTask(dao, updated, 1))
        scheduleTimer(updated)
        Log.d("TimerScheduler", "Rescheduled recurring timer ${timer.id} to ${dateFormat.format(Date(nextTime))}")
    }
}
