/*
 * Holds one partial CPU wake lock and one high-performance Wi-Fi lock, both created once at
 * construction, so a chat run keeps the CPU and Wi-Fi awake. runInBackground acquires both and
 * releaseLocks releases both.
 */
package app.agent.chat

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import app.island.IslandNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resource manager - handles WakeLocks and WifiLocks
 * Single Responsibility: Resource management only
 */
class ChatResourceManager(
    val context: Context,
    val islandNotifier: IslandNotifier
) {
    private val cpuWakeLock: PowerManager.WakeLock
    private val wifiLock: WifiManager.WifiLock

    init {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        cpuWakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "XuanJi:ChatExecution"
        )

        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "XuanJi:ChatNetwork")
    }

    /**
     * Acquire the wake lock and Wi-Fi lock
     */
    suspend fun runInBackground() {
        withContext(Dispatchers.IO) {
            // The isHeld checks stop repeated calls from acquiring twice; acquire() has no
            // timeout, so the lock stays until releaseLocks.
            if (!cpuWakeLock.isHeld) cpuWakeLock.acquire()
            if (!wifiLock.isHeld) wifiLock.acquire()
        }
    }

    /**
     * Release all resources safely
     */
    fun releaseLocks() {
        // Releases in reverse order of acquisition; the isHeld checks make a call with nothing
        // held a no-op.
        if (wifiLock.isHeld) wifiLock.release()
        if (cpuWakeLock.isHeld) cpuWakeLock.release()
    }
}
