/*
 * Runs one Wi-Fi scan for ConnectivityTool and turns the results into a text ToolResult. run first
 * enables Wi-Fi if needed. It then waits up to timeoutMs for WifiScanAction to return scan results
 * and drops blank-SSID networks unless includeHidden is set. Next it either merges entries by
 * SSID, keeping the strongest signal, or lists each access point, and sorts by RSSI. The report
 * shows at most 30 entries and ends with an instruction to display the full list.
 */
package app.wifi

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.SystemClock
import app.tools3.ToolFailure
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class WifiScanTask(
    private val tool: ConnectivityTool,
    private val timeoutMs: Long,
    private val includeHidden: Boolean,
    private val groupBySsid: Boolean
) {

    suspend fun run(): ToolResult {
        val appContext = tool.context.applicationContext
        val wm = appContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return ToolFailure("WifiManager 不可用", false)

        if (!wm.isWifiEnabled) {
            // 尝试打开 WiFi
            wm.isWifiEnabled = true
            delay(1500)
            if (!wm.isWifiEnabled) {
                return ToolFailure("WiFi 开启失败", false)
            }
        }

        val perfStart = SystemClock.elapsedRealtime()
        // A timeout and a null result from the action both lead to the same failure message.
        val results: List<ScanResult> = withTimeoutOrNull(timeoutMs, WifiScanAction(tool, wm))
            ?: return ToolFailure("扫描超时或系统未返回结果。Android 10+ 可能会限制扫描频率；也可能需要开启系统“定位服务”。", false)
        // Measures only the wait for scan results, not the Wi-Fi enabling above.
        val elapsedMs = SystemClock.elapsedRealtime() - perfStart

        // Hidden networks report a blank SSID, so this filter removes exactly those.
        val filtered = if (includeHidden) results else results.filter { !it.SSID.isBlank() }

        if (filtered.isEmpty()) {
            val diag = buildString {
                appendLine("未扫描到可见 WiFi。若你已开启 WiFi，请确认：")
                appendLine("- 已授予位置权限")
                appendLine("- 已开启系统定位服务")
                append("- Android 10+ 未触发扫描频率限制")
            }
            return ToolSuccess(diag)
        }

        // 可选：按 SSID 聚合（同名多 BSSID），取信号最强者
        val (list, shownCount, totalCount) = if (groupBySsid) {
            // Example: three "Cafe" access points at -70, -55 and -80 dBm become one entry with
            // level -55, that access point's frequency and a count of 3. totalCount still counts
            // all three.
            val grouped = filtered.groupBy { if (it.SSID.isBlank()) "<隐藏网络>" else it.SSID }.map { (key, items) ->
                val best = items.maxBy { it.level }
                WifiEntry(key, best.level, best.frequency, items.size)
            }
            val sorted = grouped.sortedByDescending { it.level }
            Triple(sorted, sorted.size, filtered.size)
        } else {
            val sorted = filtered.sortedByDescending { it.level }
            val mapped = sorted.map { WifiEntry(if (it.SSID.isBlank()) "<隐藏网络>" else it.SSID, it.level, it.frequency, 1) }
            Triple(mapped, mapped.size, mapped.size)
        }

        val sb = StringBuilder()
        if (groupBySsid) {
            sb.appendLine("附近 WiFi（按名称聚合 ${shownCount} 个，同名合计 ${totalCount} 条，耗时 ${elapsedMs}ms）：")
        } else {
            sb.appendLine("附近 WiFi（${totalCount} 条，耗时 ${elapsedMs}ms）：")
        }
        list.take(30).forEachIndexed { idx, e ->
            val band = when {
                // Example: 2412 MHz gives 2.4G, 5180 gives 5G and 5955 gives 6G; exactly 5925
                // still counts as 5G.
                e.frequency > 5925 -> "6G"
                e.frequency >= 5000 -> "5G"
                else -> "2.4G"
            }
            val countSuffix = if (groupBySsid && e.sameNameCount > 1) "（同名共 ${e.sameNameCount} 个）" else ""
            sb.appendLine("${idx + 1}. ${e.ssid}$countSuffix  RSSI=${e.level}dBm $band")
        }
        if (list.size > 30) sb.appendLine("…已省略 ${list.size - 30} 个")

        val base = sb.toString().trim()
        val text = base + "\n\n请将以上完整列表展示给用户，不要省略或摘要。"
        return ToolSuccess(text)
    }

}
