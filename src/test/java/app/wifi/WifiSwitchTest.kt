/*
 * Runs switch_wifi from WifiSwitchAction on a worker thread and answers its scan by hand. Once the
 * tool registers a receiver for SCAN_RESULTS_AVAILABLE_ACTION, the test sets the scan results,
 * moves the connection to Home and sends the broadcast. Throughout, it idles the main looper until
 * the call returns.
 */
package app.wifi

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import app.tools3.PermissionRequiredResult
import app.tools3.ToolHarness
import app.tools3.ToolSuccess
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import java.util.concurrent.Executors

/** switch_wifi scans, picks the strongest saved network other than the current one and joins it. */
@RunWith(RobolectricTestRunner::class)
class WifiSwitchTest {
    private val h = ToolHarness().apply { registry.register(WifiSwitchAction(context)) }
    private val wm = h.context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private fun connectedTo(ssid: String) =
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })

    @Test
    fun switchesToTheStrongestSavedNetworkOnceLocationIsGranted() {
        // The harness grants consent but not the runtime permission, so the first call returns the
        // fine-location permission it asks for. Later, coarse location alone is granted and the
        // call succeeds.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, (h.run("switch_wifi", "{}") as PermissionRequiredResult).permission)
        shadowOf(h.context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        wm.isWifiEnabled = true
        connectedTo("Office")
        // Home is the only saved network, so Cafe is not picked even though it is the strongest.
        wm.addNetwork(WifiConfiguration().apply { SSID = "\"Home\"" })

        val call = Executors.newSingleThreadExecutor().submit<Any> { h.run("switch_wifi", "{}") }
        var scanned = false
        while (!call.isDone) {
            val listening = shadowOf(h.context).registeredReceivers.any { it.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) }
            // The results are set only once the receiver exists, and only once.
            if (!scanned && listening) {
                // Office is the current network and is skipped. Of Home's two entries, the
                // stronger one, -55, is the one reported.
                shadowOf(wm).setScanResults(listOf("Office" to -70, "Home" to -55, "Cafe" to -40, "Home" to -80)
                    .map { (ssid, level) -> ShadowScanResult.newInstance(ssid, "b", "", level, 2412) })
                // The connection info switches to Home before the broadcast, so when the tool
                // later reads the connection it finds Home.
                connectedTo("Home")
                h.context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
                scanned = true
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("已从「Office」切换到「Home」（信号 -55dBm）", (call.get() as ToolSuccess).result)
    }
}
