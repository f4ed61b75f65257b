/*
 * Switches the device to another nearby Wi-Fi network, preferring a saved one. It checks Wi-Fi is
 * on, reads the current SSID, starts a scan, waits up to 8 seconds for the results broadcast, then
 * loads the saved SSIDs. Scan results are grouped by SSID, each keeping its strongest level, and
 * ranked strongest first; the first saved SSID wins, else the strongest. Only a saved target goes
 * on: the current network is disconnected, then WifiHelper.connect runs and its result becomes a
 * readable message.
 */
package app.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * timeoutMs goes only to WifiHelper.connect; the scan wait uses the fixed 8000 ms instead.
 */
suspend fun connectStrongestWifi(context: Context, timeoutMs: Long): Result<String> {
    // ── 预检查 ──
    val wifiManager = context.applicationContext
        .getSystemService(Context.WIFI_SERVICE) as? WifiManager
        ?: return Result.failure(Exception("WifiManager 不可用"))

    if (!wifiManager.isWifiEnabled) {
        return Result.failure(Exception("WiFi 未开启"))
    }

    // ── 获取当前连接信息 ──
    val currentSsid: String? = run {
        val manager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager
        if (manager == null || !manager.isWifiEnabled) return@run null
        // SSID 带引号，需要去掉；未连接时为 "<unknown ssid>"
        val ssid = manager.connectionInfo?.ssid?.removeSurrounding("\"")
        // A blank SSID or the placeholder becomes null, so the current-network filter and the
        // messages treat the device as not connected.
        if (ssid == null || ssid.isBlank() || ssid == "<unknown ssid>") null else ssid
    }

    // ── 扫描可用 WiFi ──
    val scanResults: List<ScanResult>? = withTimeoutOrNull(8000L) {
        // 等待系统扫描结果广播
        suspendCancellableCoroutine<List<ScanResult>> { cont ->
            val receiver = object : BroadcastReceiver() {
                // The cont.isActive check stops a resume after the timeout has already cancelled
                // the wait.
                override fun onReceive(receiverContext: Context, intent: Intent) {
                    runCatching { context.unregisterReceiver(this) }
                    if (cont.isActive) cont.resume(wifiManager.scanResults)
                }
            }
            // The receiver is registered before startScan so the results broadcast cannot arrive
            // unobserved.
            context.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            // runCatching is used because onReceive may already have unregistered the receiver.
            cont.invokeOnCancellation { runCatching { context.unregisterReceiver(receiver) } }
            wifiManager.startScan()
        }
    }

    // Null here means no broadcast arrived within 8 seconds.
    if (scanResults.isNullOrEmpty()) {
        return Result.failure(Exception("未扫描到可用 WiFi"))
    }

    // ── 获取已保存网络 SSID 列表 ──
    val savedSsids: Set<String?> = try {
        wifiManager.configuredNetworks?.map { config ->
            // SSID 可能带引号，如 "MyWiFi"，需要去掉
            config.SSID?.removeSurrounding("\"")
        }?.toSet() ?: emptySet()
    } catch (_: SecurityException) {
        // Without permission the set is empty, so every target fails the saved check below.
        emptySet()
    }

    // ── 排除当前已连接的网络 ──
    val candidates = scanResults
        .filter { it.SSID.isNotBlank() && it.SSID != currentSsid }

    // ── 按 SSID 分组，取每组最强信号 ──
    val ranked = candidates
        .groupBy { it.SSID }
        .mapValues { (_, nets) -> nets.maxOf { it.level } }
        .map { Pair(it.key, it.value) }
        .sortedByDescending { it.second }

    if (ranked.isEmpty()) {
        return Result.failure(Exception("附近没有找到其他可用 WiFi 网络${if (currentSsid != null) "（当前连接：$currentSsid）" else ""}"))
    }

    // ── 优先选择已保存的网络，其次选信号最强的 ──
    val target = ranked.firstOrNull { it.first in savedSsids }
        ?: ranked.first()

    // E.g. levels A -70, A -50, B -60 rank as (A,-50),(B,-60); with only B saved the target is B,
    // and with none saved it is A.
    val targetSsid = target.first
    val targetLevel = target.second.toInt()

    // 如果目标网络未保存密码，说明无法自动连接，提前返回失败
    val hasCredential = targetSsid in savedSsids
    Log.d("WifiHelper", "切换目标: $targetSsid (RSSI=$targetLevel, saved=$hasCredential)")
    if (!hasCredential) {
        return Result.failure(Exception("信号最强的「${targetSsid}」(${targetLevel}dBm)未保存密码，无法自动连接。"))
    }

    // ── 执行切换 ──
    // 1. 先断开当前网络
    wifiManager.disconnect()

    // 2. 连接目标
    val result = WifiHelper.connect(context, targetSsid, password = "", timeoutMs = timeoutMs)

    return result.fold(
        onSuccess = {
            val msg = buildString {
                if (currentSsid != null) append("已从「${currentSsid}」切换到「${targetSsid}」")
                else append("已连接到「${targetSsid}」")
                append("（信号 ${targetLevel}dBm）")
            }
            Result.success(msg)
        },
        onFailure = {
            Result.failure(Exception("切换到「${targetSsid}」失败：${it.message}"))
        },
    )
}
