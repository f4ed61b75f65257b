/*
 * Network state is reported as text lines from three sources: the active network's capabilities,
 * the Wi-Fi radio switch, and the SSID from WifiHelper. The tool takes no arguments and keeps no
 * state, so each call queries the system services afresh.
 */
package netinfo

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import app.tools3.ExecutionContext
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import app.wifi.WifiHelper
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * get_network_status: the active network's transport, validation and metering from
 * ConnectivityManager, plus the Wi-Fi radio state and the current SSID.
 */
class NetworkStatusTool(private val context: Context) : ToolDefinition2 {
    override val id: String? = null
    override val name = "get_network_status"
    override val title get() = description
    override val description = "查询当前网络状态：是否联网、网络类型（WiFi/移动数据/以太网）、WiFi 开关与当前连接的 WiFi 名称"
    override val tags = emptyList<String>()
    override val loadMode = ToolLoadMode.DEFAULT
    override val isAvailable = true
    override val parameters = buildJsonObject {
        put("type", "object")
        putJsonObject("properties") { }
    }

    override suspend fun execute(arguments: JsonObject, context: ExecutionContext): ToolResult {
        // Without ConnectivityManager, the tool fails outright. A missing WifiManager only makes
        // the Wi-Fi switch read as off.
        val cm = this.context.getSystemService(ConnectivityManager::class.java)
            ?: return ToolFailure("ConnectivityManager 不可用", false)
        val wm = this.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // caps is null both when there is no active network and when its capabilities are
        // unavailable, and either case reports not connected.
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        val sb = StringBuilder()
        if (caps == null) {
            sb.appendLine("网络：未连接")
        } else {
            // Transports are checked in a fixed order, so a network that reports both Wi-Fi and
            // VPN transports is labelled WiFi.
            val type = when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "移动数据"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "以太网"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
                else -> "其他"
            }
            sb.appendLine("网络：已连接（$type）")
            // VALIDATED means the system's connectivity check passed. Without it, the line says
            // unverified rather than no. A missing NOT_METERED capability is reported as metered.
            sb.appendLine("可访问互联网：" + if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) "是" else "未验证")
            sb.appendLine("计费网络：" + if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) "否" else "是")
        }
        sb.appendLine("WiFi 开关：" + if (wm?.isWifiEnabled == true) "开" else "关")
        // The SSID line is left out when WifiHelper returns null.
        WifiHelper.getCurrentSsid(this.context)?.let { sb.appendLine("当前 WiFi：$it") }
        return ToolSuccess(sb.toString().trim())
    }
}
