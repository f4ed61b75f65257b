/*
 * Covers scan_wifi from ConnectivityTool, connect_wifi from SystemActionTool index 10, and
 * get_network_status from NetworkStatusTool, all through ToolHarness over Robolectric's Wi-Fi and
 * connectivity shadows. scan_wifi waits on main-looper work, so the test runs it on a worker
 * thread and keeps idling the looper until it returns.
 */
package app.wifi

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import app.tools3.PermissionRequiredResult
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import app.tools3.ToolSuccess
import netinfo.NetworkStatusTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import java.util.concurrent.Executors

/** scan_wifi (ConnectivityTool → WifiScanTask), connect_wifi (WifiConnectTask) and get_network_status (NetworkStatusTool). */
@RunWith(RobolectricTestRunner::class)
class WifiScanAndNetworkTest {
    private val h = ToolHarness().apply { listOf(ConnectivityTool(context), NetworkStatusTool(context)).forEach(registry::register) }
    private val wm = h.context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Test
    fun scanListsNetworksStrongestFirstGroupedBySsid() {
        // Before the location permission is granted, a refused request yields
        // PermissionRequiredResult.
        assertTrue(h.run("scan_wifi", "{}", grant = false) is PermissionRequiredResult)
        shadowOf(h.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Wi-Fi starts off, and the scan turns it on, as the later isWifiEnabled check shows.
        wm.isWifiEnabled = false
        // The results are grouped by SSID and sorted strongest first. Home at -60 and -50 merges
        // into one entry at -50, and Cafe at -40 comes first. 5180 MHz reads as 5G and 2412 MHz as
        // 2.4G. The empty-SSID entry at -30 is dropped, so there is no third line.
        shadowOf(wm).setScanResults(listOf("Home" to -60, "Cafe" to -40, "Home" to -50, "" to -30)
            .map { (ssid, level) -> ShadowScanResult.newInstance(ssid, "b", "", level, if (ssid == "Cafe") 5180 else 2412) })
        val call = Executors.newSingleThreadExecutor().submit<Any> { h.run("scan_wifi", """{"timeout_ms":5000}""") }
        while (!call.isDone) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        val text = (call.get() as ToolSuccess).result
        assertTrue(wm.isWifiEnabled)
        assertTrue(text, text.contains("1. Cafe  RSSI=-40dBm 5G\n2. Home（同名共 2 个）  RSSI=-50dBm 2.4G\n"))
        assertTrue(!text.contains("3."))
    }

    @Test
    fun connectAddsTheNetworkAndJoinsIt() {
        // This local harness holds only SystemActionTool 10. Both harnesses use the same
        // application, so the field wm still sees the network the tool adds.
        val h = ToolHarness().apply { registry.register(device.SystemActionTool(context, 10)) }
        shadowOf(h.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("ssid is required", (h.run("connect_wifi", "{}") as ToolFailure).error)
        assertEquals("已成功连接到 WiFi「Home」", h.text("connect_wifi", """{"ssid":"Home","password":"12345678"}"""))
        val saved = wm.configuredNetworks.single()
        // The SSID and the key are stored wrapped in double quotes.
        assertEquals("\"Home\"" to "\"12345678\"", saved.SSID to saved.preSharedKey)
    }

    @Test
    fun networkStatusReportsTransportAndSsid() {
        val cm = h.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Marking the active network as Wi-Fi transport gives the 已连接（WiFi） line. The switch state
        // and the SSID come from WifiManager.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
        wm.isWifiEnabled = true
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Home") })
        val text = h.text("get_network_status", "{}")
        assertTrue(text, text.startsWith("网络：已连接（WiFi）"))
        assertTrue(text, text.endsWith("WiFi 开关：开\n当前 WiFi：Home"))
    }
}
