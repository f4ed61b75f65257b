/*
 * Runs as a foreground service that takes one screen capture each time it is started.
 * onStartCommand posts a low-importance notification, enters the foreground and launches
 * takeScreenshot on a background scope. takeScreenshot passes the capture's path, or its failure,
 * to ScreenCaptureHolder.finish and then stops the service. onDestroy then cancels the scope, so
 * unfinished coroutines do not outlive the service.
 */
package com.lorlarix.osbot.service.screenshot

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import app.mcp.ScreenCaptureHolder
import com.lorlarix.osbot.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ScreenCaptureService : Service() {
    /**
     * SupervisorJob keeps one failing child from cancelling the scope, and Dispatchers.Default
     * keeps the capture off the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override fun onBind(intent: Intent?): IBinder? = null
    override fun onDestroy() { super.onDestroy(); scope.cancel() }

    /** One capture through the consent given: its path, or its failure, goes to the waiting tool call. */
    suspend fun takeScreenshot() {
        try {
            val path = ScreenCaptureHolder.capture(this)
            Log.d("ScreenshotTool", "Screenshot success: ${path}")
            ScreenCaptureHolder.finish(Result.success(path))
        } catch (e: Exception) {
            Log.e("ScreenCaptureService", "Screenshot failed", e)
            // A null exception message falls back to the localized text, and the waiting caller
            // gets a new Exception that carries only that message.
            val message = e.message ?: getString(R.string.screenshot_failed)
            Log.e("ScreenshotTool", "Screenshot failed: $message")
            ScreenCaptureHolder.finish(Result.failure(Exception(message)))
        } finally {
            // Stopping in finally ends the service on success and on failure alike.
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("ScreenCaptureService", "Service started")
        // Creating a channel that already exists with the same values does nothing, so repeated
        // starts are harmless.
        val channel = NotificationChannel("screenshot", getString(R.string.screenshot_channel_name), NotificationManager.IMPORTANCE_LOW)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        val notification = NotificationCompat.Builder(this, "screenshot")
            .setSmallIcon(android.R.drawable.ic_menu_gallery)
            .setContentTitle(getString(R.string.screenshot_notification_title))
            .setContentText(getString(R.string.screenshot_notification_text))
            .setShowWhen(true)
            .build()
        // The service must enter the foreground soon after it starts, so this comes before the
        // capture is launched.
        startForeground(10001, notification)
        scope.launch { takeScreenshot() }
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY
    }
}
