/*
 * Connects to one given network through a chain of fallbacks: after a pre-switch check and making
 * sure Wi‑Fi is on, it tries the WifiManager path, then on Android 12+ the timed shell path, then
 * on Android 10+ opens the system Wi‑Fi settings page. Each stage returns as soon as it succeeds,
 * and a failing stage only logs and passes control on.
 */
package app.wifi

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.util.Log

/**
 * 低层连接编排：切换前检查 + 三级降级。
 */
internal class WifiConnectTask(
    private val context: Context,
    private val ssid: String,
    private val password: String,
    private val timeoutMillis: Long,
) {
    suspend fun connect(): Result<String?> {
        val appCtx = context.applicationContext
        val wifiManager = appCtx.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return Result.failure(Exception("WifiManager 不可用"))
        // 切换前检查：返回非空时为阻止切换的原因
        val blockReason = WifiHelper.requestWriteSettings(context)
        // Any non-null reason stops the whole chain before Wi‑Fi state is touched.
        if (blockReason != null) {
            return Result.failure(Exception("$blockReason"))
        }

        // 0. 确保 WiFi 已开启
        if (!wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = true
            // Gives the radio time to come up before the first attempt; the enable request is not
            // checked again here.
            kotlinx.coroutines.delay(1500)
        }

        // 1. 传统 WifiManager API（失败后继续降级）
        val fallbackResult = WifiHelper.connectWifi(context, wifiManager, ssid, password, timeoutMillis)
        if (fallbackResult.isSuccess) return fallbackResult
        Log.w("WifiHelper", "传统 API 失败: " + fallbackResult.exceptionOrNull()?.message)

        // 2. Shell 命令（Android 12+，失败后继续降级）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val shellResult = WifiHelper.connectWithTimeout(context, ssid, password, timeoutMillis)
            if (shellResult.isSuccess) return shellResult
            Log.w("WifiHelper", "Shell 命令失败: " + shellResult.exceptionOrNull()?.message)
        }

        // 3. 打开 WiFi 设置页（Android 10+ 最终兜底）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 12+ devices also reach this after the shell path fails, because S is above
            // Q.
            return try {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
                Result.success("已打开 WiFi 设置页，请找到「$ssid」点击连接。")
            } catch (e: Exception) {
                Result.failure(Exception("无法打开 WiFi 设置页面: ${e.message}"))
            }
        }
        // Reached only below Android 10, so the caller gets the first path's error.
        return fallbackResult
    }
}
