/*
 * Acts as an Android notification listener that ignores every posted and removed notification and
 * only writes log lines when the service is created, connects, disconnects or is destroyed.
 */
package com.lorlarix.osbot.tools.media

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log

/**
 * 通知监听服务
 *
 * 空内容的 NotificationListenerService。
 */
class MediaNotificationListener : NotificationListenerService() {

    companion object {
        private const val TAG = "MediaNotificationListener"
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // 空实现 - 不处理任何通知
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        // 空实现
    }

    /**
     * Connection state is written only to the log and is not stored, so other code cannot query
     * whether the listener is bound.
     */
    override fun onListenerConnected() {
        super.onListenerConnected()
        Log.i(TAG, "通知监听器已连接")
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        Log.w(TAG, "通知监听器已断开")
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "通知监听服务已创建")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "通知监听服务已销毁")
    }
}
