/*
 * Provides the scan_wifi tool. Execute reads three optional arguments, falls back to defaults, and
 * hands them to WifiScanTask. WifiScanAction is a suspending function object: it registers a
 * receiver for the scan-results broadcast, starts a scan, and stays suspended until the receiver
 * it hands the continuation to resumes it. A refused scan resumes it at once with null.
 */
package app.wifi

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * scan_wifi: lists nearby Wi-Fi networks; the scan itself is [WifiScanTask].
 */
class ConnectivityTool(val context: Context) : ToolDefinition2 {
    override val id: String? = null
    override val name = "scan_wifi"
    /**
     * A getter, so the title always equals the description.
     */
    override val title get() = description
    override val description = "扫描附近的 WiFi 网络，按信号强度列出名称、信号（dBm）与频段"
    /**
     * The tags carry the fine-location permission name.
     */
    override val tags = listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    override val loadMode = ToolLoadMode.DEFAULT
    override val isAvailable = true
    /**
     * No property is required, so an empty argument object is valid.
     */
    override val parameters = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") {
            putJsonObject("timeout_ms") { put("type", "integer"); put("description", "扫描超时（毫秒），默认 10000") }
            putJsonObject("include_hidden") { put("type", "boolean"); put("description", "是否包含隐藏网络，默认 false") }
            putJsonObject("group_by_ssid") { put("type", "boolean"); put("description", "同名网络合并为一条，默认 true") }
        }
    }

    /**
     * Defaults are 10000 ms, hidden networks excluded, and grouping by SSID. longOrNull parses the
     * primitive's content, so a string "5000" gives 5000, while "abc" falls back to 10000.
     */
    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult =
        WifiScanTask(
            this,
            arguments["timeout_ms"]?.jsonPrimitive?.longOrNull ?: 10000L,
            arguments["include_hidden"]?.jsonPrimitive?.booleanOrNull ?: false,
            arguments["group_by_ssid"]?.jsonPrimitive?.booleanOrNull ?: true,
        ).run()
}

/**
 * Starts a scan and waits for SCAN_RESULTS_AVAILABLE_ACTION; null when the scan is refused.
 */
class WifiScanAction(
    private val tool: ConnectivityTool,
    private val wm: WifiManager
) : suspend (CoroutineScope) -> List<ScanResult>? {
    override suspend fun invoke(scope: CoroutineScope): List<ScanResult>? = suspendCancellableCoroutine { cont ->
        val ctx = tool.context.applicationContext
        val receiver = WifiScanReceiver(wm, cont)
        // The receiver is registered before startScan, so a quick results broadcast is not missed.
        ctx.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        // Cancellation unregisters the receiver. The exception that unregistering an already
        // removed receiver raises is swallowed.
        cont.invokeOnCancellation { try { ctx.unregisterReceiver(receiver) } catch (_: Exception) { } }
        @Suppress("DEPRECATION")
        if (!wm.startScan()) {
            try { ctx.unregisterReceiver(receiver) } catch (_: Exception) { }
            cont.resumeWith(Result.success(null))
        }
    }
}
