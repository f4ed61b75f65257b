package com.lorlarix.osbot.event.timer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.lorlarix.osbot.event.TaskForegroundService

/**
 * Receives the alarm TimerScheduler sets for a timer and hands its timer_id to
 * TaskForegroundService, which runs the timer's task through the agent.
 */
class TimerAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val timerId = intent.getStringExtra("timer_id")
        Log.d("TimerAlarmReceiver", "Alarm for timer $timerId")
        context.startForegroundService(
            Intent(context, TaskForegroundService::class.java).putExtra("timer_id", timerId)
        )
    }
}
