/*
 * Exposes Wi‑Fi switching as a tool with no arguments. execute checks location permission, makes
 * sure Wi‑Fi is on, reads the current SSID, then delegates to connectStrongestWifi and maps its
 * Result onto ToolSuccess or ToolFailure. The SSID is read before switching so that a failure
 * message can name the network the device was on.
 */
package app.wifi

import android.Manifest
import android.content.Context
import android.net.wifi.WifiManager
import app.tools3.ExecutionContext
import app.tools3.PermissionRequiredResult
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class WifiSwitchAction(private val context: Context) : ToolDefinition2 {
    override val id: String? = null
    override val name = "switch_wifi"
    override val title get() = description
    override val tags = emptyList<String>()
    override val description = "自动切换到信号更好的 WiFi。扫描附近网络，选已保存且信号最强的连接。"
    override val loadMode = ToolLoadMode.ON_DEMAND
    override val isAvailable = false

    /**
     * The schema has no properties and no required fields, so callers pass an empty object.
     */
    override val parameters = buildJsonObject {
        put("type", "object")
        put("properties", buildJsonObject { })
        put("required", buildJsonArray { })
    }
    val requiredPermissions = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    )

    override suspend fun execute(args: JsonObject, ctx: ExecutionContext): ToolResult {
        // Either location permission is enough, and the fine one is requested only when both are
        // missing.
        if (!ctx.permissionManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
            !ctx.permissionManager.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            return PermissionRequiredResult(Manifest.permission.ACCESS_FINE_LOCATION, "切换 WiFi 需要位置权限")
        }
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // A null manager also enters this branch; the assignment is then skipped and the re-check
        // below fails.
        if (wm?.isWifiEnabled != true) {
            wm?.isWifiEnabled = true
            kotlinx.coroutines.delay(1500)
            // After the 1500 ms wait the state is read from a freshly fetched manager, and if
            // Wi‑Fi is still off the tool fails before any switch attempt.
            val freshWm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            if (freshWm?.isWifiEnabled != true) return ToolFailure("WiFi 开启失败", false)
        }

        val currentSsid = WifiHelper.getCurrentSsid(context)

        val result = connectStrongestWifi(context, timeoutMs = 15000)
        return result.fold(
            onSuccess = { ssid -> ToolSuccess(ssid) },
            onFailure = { err ->
                val msg = buildString {
                    append("切换失败：${err.message}")
                    // This is added only when an SSID was read beforehand, giving the error line
                    // followed by a second line naming that network.
                    currentSsid?.let { append("\n当前仍连接在「$it」") }
                }
                ToolFailure(msg, false)
            }
        )
    }
}
