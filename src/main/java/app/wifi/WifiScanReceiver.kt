/*
 * Three broadcast receivers connect Wi-Fi system broadcasts to suspended coroutines. Each holds a
 * CancellableContinuation, resumes it when its condition is met, and tries to unregister itself.
 * The two scan receivers wait for SCAN_RESULTS_AVAILABLE_ACTION and resume with the scan list, or
 * with null if reading it fails. The connection receiver resumes with true once the connected SSID
 * equals its target.
 */
package app.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import kotlinx.coroutines.CancellableContinuation

class WifiScanReceiver(
    private val wm: WifiManager,
    private val callback: CancellableContinuation<List<ScanResult>?>
) : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == intent.action) {
            try {
                // Reading scanResults can throw SecurityException when location permission is
                // missing; that case resumes with null instead of the list.
                callback.resume(wm.scanResults, ExceptionIgnorer.SCAN_RESULTS)
            } catch (e: SecurityException) {
                callback.resume(null, ExceptionIgnorer.SCAN_DENIED)
            } catch (e: Exception) {
                callback.resume(null, ExceptionIgnorer.SCAN_FAILED)
            } finally {
                try {
                    // Runs in finally so the receiver is removed whether the read succeeded or
                    // failed; an exception from unregistering, for example when it is already
                    // unregistered, is ignored.
                    ctx.unregisterReceiver(this)
                } catch (e: Exception) {
                }
            }
        }
    }
}

class ScanResultsReceiver(
    private val callback: CancellableContinuation<List<ScanResult>?>,
    private val wm: WifiManager
) : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        if (intent.action == WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) {
            try {
                // Only SecurityException is caught here; any other exception from the read leaves
                // the coroutine unresumed and propagates after finally unregisters.
                callback.resume(wm.scanResults, ExceptionIgnorer.RESULTS_READY)
            } catch (e: SecurityException) {
                callback.resume(null, ExceptionIgnorer.RESULTS_DENIED)
            } finally {
                try {
                    ctx.unregisterReceiver(this)
                } catch (e: Exception) {
                }
            }
        }
    }
}

/**
 * 当前连接的 SSID 与目标一致时注销自身并恢复协程。
 */
class WifiConnectionReceiver(
    private val targetSsid: String?,
    private val callback: CancellableContinuation<Boolean>
) : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        val wm = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        var currentSsid: String? = null
        if (wm != null && wm.isWifiEnabled) {
            val info = wm.connectionInfo
            if (info != null) {
                // The platform reports the SSID wrapped in quotes, so "\"Home\"" becomes Home
                // before it is compared.
                val ssid = info.ssid?.removeSurrounding("\"")
                // Blank and "<unknown ssid>" values leave currentSsid null, as does disabled
                // Wi-Fi, so a null targetSsid matches whenever no network name can be read.
                if (ssid != null && !ssid.isBlank() && ssid != "<unknown ssid>") {
                    currentSsid = ssid
                }
            }
        }
        if (currentSsid == targetSsid) {
            try {
                ctx.unregisterReceiver(this)
            } catch (e: Exception) {
            }
            // Resumes only with true; a broadcast with a different SSID leaves the receiver
            // registered and waiting.
            callback.resume(true, ExceptionIgnorer.SSID_CONNECTED)
        }
    }
}
