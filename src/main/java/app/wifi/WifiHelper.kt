/*
 * Connects the device to a Wi-Fi network by SSID and password, and picks the path by API level. On
 * Android 10+ it files a NetworkRequest carrying a WifiNetworkSpecifier. On older versions it
 * reuses or adds a WifiConfiguration and enables it through WifiManager. Both paths then poll the
 * current SSID every 500 ms in checkConnected until it matches or the timeout ends. The callback
 * of the last successful specifier request is shared state, released when a later connect
 * succeeds. Disconnecting tries WifiManager.disconnect, then disconnectShell, then the Wi-Fi
 * settings page, while awaitWifiReady separately polls for a Wi-Fi network with internet
 * capability.
 */
package app.wifi

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A singleton, so activeCallback is one value shared by every caller in the process.
 */
object WifiHelper {
    /** The request of the last connect that succeeded, kept while its network is in use. */
    private var activeCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Android 10+：使用 WifiNetworkSpecifier 连接（在 IO 线程执行）
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    suspend fun connectWithTimeout(context: Context, ssid: String, password: String, timeoutMs: Long): Result<String> =
        withContext(Dispatchers.IO) {
            val specifierBuilder = WifiNetworkSpecifier.Builder().setSsid(ssid)
            // With an empty password no passphrase is set, so the specifier describes an open
            // network.
            if (!password.isNullOrEmpty()) specifierBuilder.setWpa2Passphrase(password)

            val cm =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return@withContext Result.failure(Exception("ConnectivityManager 不可用"))

            // Has no overrides: success is found by polling the SSID, and this object serves only
            // as the handle that withdraws the request.
            val callback = object : ConnectivityManager.NetworkCallback() {}

            val specifier = specifierBuilder.build()
            val request =
                NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier).build()

            try {
                // The same timeoutMs also bounds the SSID poll below, so the request and the poll
                // end at about the same time.
                cm.requestNetwork(request, callback, timeoutMs.toInt())
            } catch (e: SecurityException) {
                Log.w("WifiHelper", "非传统 API 权限不足", e)
                return@withContext Result.failure(e)
            }
            // The request is kept on success because releasing it drops the connection; the one an
            // earlier call kept is released then.
            if (checkConnected(context, ssid, timeoutMs)) {
                activeCallback?.let { cm.unregisterNetworkCallback(it) }
                activeCallback = callback
                Result.success("已成功连接到 WiFi「$ssid」")
            } else {
                // Withdraws the pending request so a failed attempt does not stay registered.
                cm.unregisterNetworkCallback(callback)
                Result.failure(Exception("连接超时，可能密码错误或信号太弱"))
            }
        }

    /**
     * 检查是否已连接到目标 SSID，超时视为未连接
     */
    suspend fun checkConnected(context: Context, ssid: String, timeoutMs: Long): Boolean {
        // Yields null if the loop is still running at the deadline; for example, timeoutMs 3000
        // allows about six polls 500 ms apart.
        val result = withTimeoutOrNull(timeoutMs) {
            // getCurrentSsid is already unquoted, so the target is stripped of quotes too and
            // either form of ssid matches.
            while (getCurrentSsid(context) != ssid.trim('"')) delay(500)
            true
        }
        return result ?: false
    }

    /**
     * 根据 API 等级连接 WiFi（Android 10+ 用 WifiNetworkSpecifier，低版本用传统 API）
     */
    suspend fun connect(context: Context, ssid: String, password: String, timeoutMs: Long): Result<String> =
        withContext(Dispatchers.Main) {
            // This block runs on Main; the Android 10+ branch moves to IO inside
            // connectWithTimeout, while the legacy path stays on Main and waits only through
            // suspending delays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 对于 Android 10+，使用非传统 API 连接
                connectWithTimeout(context, ssid, password, timeoutMs)
            } else {
                // 对于 Android 9 及以下，使用传统 API 连接
                val wifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                        ?: return@withContext Result.failure(Exception("WifiManager 不可用"))
                connectWifi(context, wifiManager, ssid, password, timeoutMs)
            }
        }

    /**
     * 获取当前连接的 WiFi SSID
     */
    fun getCurrentSsid(context: Context): String? {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // A null result means "not connected", so checkConnected keeps polling while Wi-Fi is off.
        if (wifiManager == null || !wifiManager.isWifiEnabled) {
            return null
        }
        val connectionInfo = wifiManager.connectionInfo ?: return null
        // The platform reports the SSID in quotes, and removeSurrounding strips them only when
        // both ends have one.
        val finalSsid = connectionInfo.ssid?.removeSurrounding("\"")
        // "<unknown ssid>" is the placeholder the platform reports when the name is not available,
        // so it is treated as no connection.
        if (finalSsid.isNullOrBlank() || finalSsid == "<unknown ssid>") {
            return null
        }
        return finalSsid
    }

    /**
     * 启动断开流程：尝试命令 → 引导手动
     */
    suspend fun disconnect2(context: Context): Result<String> {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return Result.failure(Exception("WifiManager 不可用"))
        // Read before disconnecting so the result messages can still name the network.
        val currentSsid = getCurrentSsid(context)

        // 先检查 WiFi 是否开启
        if (!wifiManager.isWifiEnabled) {
            return Result.success("WiFi 未开启，无需断开")
        }
        if (currentSsid == null) {
            return Result.success("当前未连接任何 WiFi")
        }

        // 方案1：传统 WifiManager.disconnect()
        val success = wifiManager.disconnect()
        // A true return is taken as success at once, without checking that the SSID is really
        // gone.
        if (success) return Result.success("已断开 WiFi「$currentSsid」")
        Log.w("WifiHelper", "传统 disconnect() 返回 false")

        // 方案2：Shell 命令
        val shellResult = disconnectShell()
        if (shellResult.isSuccess) return Result.success("已断开 WiFi「$currentSsid」")
        val shellErr = shellResult.exceptionOrNull()
        Log.w("WifiHelper", "Shell 断开失败: ${shellErr?.message}")

        // 方案3：引导用户手动操作（Android 10+ 打开 WiFi 设置页）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                    // Needed because the context may not be an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                return Result.success("已打开 WiFi 设置页，请点击「$currentSsid」选择断开。")
            } catch (e: Exception) {
                return Result.failure(Exception("断开失败且无法打开设置页: ${e.message}"))
            }
        }

        return Result.failure(Exception("断开失败"))
    }

    suspend fun disconnectShell(): Result<String> =
        withContext(Dispatchers.IO) {
            Result.failure(UnsupportedOperationException())
        }

    /**
     * 检查并申请 WRITE_SETTINGS 权限（用于 Shell 断开）
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun requestWriteSettings(context: Context): String? {
        // Returns null only when the permission is already granted; otherwise it returns the
        // prompt text, even when the settings page could not be opened.
        if (!android.provider.Settings.System.canWrite(context)) {
            try {
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    // The package URI makes the page open on this app's own entry.
                    data = Uri.parse("package:${context.packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.w("WifiHelper", "无法打开 WRITE_SETTINGS 授权页", e)
            }
            return "需要「修改系统设置」权限，已打开授权页面，请授权后重试。"
        }
        return null // 已有权限
    }

    /**
     * 等待 WiFi 就绪（具备 INTERNET 能力），超时返回失败
     */
    suspend fun awaitWifiReady(context: Context, timeoutMs: Long): Result<Boolean> =
        withContext(Dispatchers.Main) {
            // Elapsed counts only the delays, not the time spent checking. With timeoutMs 2000
            // there are two checks at 0 and one each at 500, 1000 and 1500, and the loop then ends
            // without checking at 2000. A timeoutMs of zero or less fails without any check.
            var elapsed = 0L; val interval = 500L
            var firstCheck = true // 标记是否为第一次检查
            while (elapsed < timeoutMs) {
                // Fetched again on each pass, so a missing manager fails at the first pass.
                val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return@withContext Result.failure(Exception("ConnectivityManager 不可用"))
                
                // 检查 WiFi 网络是否已就绪
                var wifiReady = false
                val allNetworks = cm.allNetworks
                for (network in allNetworks) {
                    val capabilities = cm.getNetworkCapabilities(network)
                    if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                        // Any Wi-Fi network with INTERNET is enough; the flag is overwritten for
                        // each Wi-Fi network until one passes and the loop breaks.
                        wifiReady = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        if (wifiReady) break
                    }
                }
                
                if (wifiReady) {
                    return@withContext Result.success(true)
                }
                
                // 第一次检查失败后立即再检查一次
                if (firstCheck) {
                    firstCheck = false
                    // 立即再次检查，不等待
                    continue
                }
                
                delay(interval); elapsed += interval
            }
            Result.failure(Exception("等待WIFII连接信号就绪超时"))
        }

    /**
     * Android 9 及以下：传统 API 连接
     */
    suspend fun connectWifi(
        context: Context, wifiManager: WifiManager, ssid: String, password: String?, timeoutMs: Long
    ): Result<String> {
        return try {
            // 1. 查找已保存的网络，没有则添加新配置
            val networkId: Int = wifiManager.configuredNetworks?.find {
                // Saved SSIDs are stored in quotes, so the target is quoted the same way to
                // compare.
                it.SSID == "\"$ssid\""
            }?.let { config ->
                Log.d("WifiHelper", "找到已保存网络: $ssid (id=${config.networkId})")
                config.networkId
            } ?: run {
                val config = WifiConfiguration().apply {
                    this.SSID = "\"$ssid\""
                    if (!password.isNullOrEmpty()) {
                        // A quoted preSharedKey is read as an ASCII passphrase, not a hex key.
                        preSharedKey = "\"$password\""
                        allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    } else {
                        allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    }
                }
                val newNetId = wifiManager.addNetwork(config)
                // addNetwork returns -1 when the configuration is rejected.
                if (newNetId == -1) return Result.failure(Exception("addNetwork 返回 -1，可能无权限"))
                Log.d("WifiHelper", "已添加网络配置: $ssid (id=$newNetId)")
                newNetId
            }

            // 2. 断开当前连接
            wifiManager.disconnect()

            // 3. 启用目标网络
            if (!wifiManager.enableNetwork(networkId, true)) {
                return Result.failure(Exception("enableNetwork 失败"))
            }

            // 4. 重新连接
            wifiManager.reconnect() // 触发连接

            // 5. 等待连接成功
            val connected = checkConnected(context, ssid, timeoutMs)
            if (connected) Result.success("已成功连接到 WiFi「$ssid」")
            else Result.failure(Exception("连接超时，可能密码错误或信号太弱"))
        } catch (e: SecurityException) {
            Log.w("WifiHelper", "传统 API 权限不足", e)
            Result.failure(e)
        } catch (e: Exception) {
            Log.e("WifiHelper", "传统 API 连接异常", e)
            Result.failure(e)
        }
    }
}
