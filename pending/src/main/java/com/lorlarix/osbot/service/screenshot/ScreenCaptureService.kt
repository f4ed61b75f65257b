package com.lorlarix.osbot.service.screenshot

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.lorlarix.osbot.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScreenCaptureService : Service() {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override fun onBind(intent: Intent?): IBinder? = null
    override fun onDestroy() { super.onDestroy(); scope.cancel() }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("ScreenCaptureService", "Service started")
        // The channel must exist before the notification is posted. Recreating an existing channel
        // keeps the user's settings.
        val channel = NotificationChannel("screenshot", getString(R.string.screenshot_channel_name), NotificationManager.IMPORTANCE_LOW)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(this, "screenshot")
            .setSmallIcon(android.R.drawable.ic_menu_gallery)
            .setContentTitle(getString(R.string.screenshot_notification_title))
            .setContentText(getString(R.string.screenshot_notification_text))
            .setShowWhen(true)
            .build()
        // The id must be nonzero. Later starts reuse it and update the same notification.
        startForeground(10001, notification)
        // The loop runs until onDestroy cancels the scope; delay is where cancellation takes
        // effect.
        scope.launch {
            while (true) { delay(2000) }
        }
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }
}
