/*
 * Runs the app's self-update flow and publishes every step through one state flow. checkForUpdates
 * needs a validated network and, unless forced, at most one check per 24 hours. It asks
 * VersionChecker for the remote version, at an endpoint chosen by the stored frequency, and
 * compares that versionCode with the installed one. On UpdateAvailable, downloadUpdate saves the
 * APK in the cache "ota" directory and accepts it only if its signing certificates match the
 * installed app's. installApk then hands the file to a PackageInstaller session. The data store
 * holds the last check time, the frequency, the ignored version and the downloaded path.
 */
package app.ota

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import androidx.datastore.preferences.core.edit
import app.ota2.PreferenceKeys
import app.ota2.getOtaDataStore2
import app.update2.Checking
import app.update2.Downloading
import app.update2.Installing
import app.update2.Ready
import app.update2.Failed
import app.update2.Idle
import app.update2.RepeatInterval
import app.update2.UpToDate
import app.update2.UpdateAvailable
import app.update2.UpdateState
import com.lorlarix.osbot.ota.model.VersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.io.File

/**
 * context is public because the companion's verifySignature reads it through the manager instance;
 * otaDataStore is used only for its context when opening the preferences store.
 */
class OtaManager(
    val context: Context,
    private val otaClient: VersionChecker,
    private val otaDataStore: PreferenceKeys
) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope or its other
     * children.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val _state = MutableStateFlow<UpdateState>(Idle)
    /**
     * The state is exposed as a MutableStateFlow, so outside code can write it as well as read it;
     * it starts at Idle.
     */
    val state: MutableStateFlow<UpdateState> = _state

    // APK 下载目录：应用缓存目录下的 ota
    private val apkDir = File(context.cacheDir, "ota").apply { mkdirs() }
    
    // 初始化时清理残留的旧 APK 文件
    init {
        // Runs on every construction and deletes every top-level .apk file in the ota directory;
        // any exception is logged and swallowed, so cleanup can never make construction fail.
        try {
            if (apkDir.exists() && apkDir.isDirectory) {
                // listFiles can return null on an I/O error, and the safe call then skips the
                // loop.
                apkDir.listFiles()?.forEach { file ->
                    if (file.isFile && file.name.endsWith(".apk")) {
                        if (file.delete()) {
                            Log.d("OtaManager", "Cleaned up stale APK: ${file.name}")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("OtaManager", "Error cleaning up stale APK files", e)
        }
    }

    /**
     * 检查是否有新版本
     * @param endpoint OTA 服务端点
     * @param forceCheck 是否强制检查（忽略 24 小时限制）
     */
    suspend fun checkForUpdates(endpoint: String, forceCheck: Boolean = false) {
        try {
            Log.d("OtaManager", "=== Starting checkForUpdates ===")
            Log.d("OtaManager", "Endpoint: $endpoint, forceCheck: $forceCheck")
            
            // 检查网络是否可用
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
            
            val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            val isValidated = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
            
            // Both capabilities are required: a captive-portal network has INTERNET but not
            // VALIDATED, so it ends here as Idle, not Failed, and the stored last-check time is
            // left untouched.
            if (activeNetwork == null || !hasInternet || !isValidated) {
                Log.w("OtaManager", "Network not available, skipping OTA check")
                _state.value = Idle
                return
            }
            
            // Checking is published only after the network test passes, so an offline device never
            // shows a check in progress.
            _state.value = Checking

            // 非强制检查时，距上次检查不足 24 小时则跳过
            if (!forceCheck) {
                Log.d("OtaManager", "Checking 24-hour frequency limit...")
                // A missing key reads as 0L, so the first check ever always passes the gate,
                // because now minus 0 is far above 24 hours.
                val lastCheck = getOtaDataStore2(otaDataStore.context).data
                    .map { preferences -> preferences[PreferenceKeys.lastCheckTimeKey] ?: 0L }
                    .first()
                val now = System.currentTimeMillis()
                val timeSinceLastCheck = now - lastCheck
                val twentyFourHours = 24 * 60 * 60 * 1000L
                
                // Example: a check 10 hours ago gives 36,000,000 ms, which is below 86,400,000, so
                // the check is skipped; a clock set backwards gives a negative difference and is
                // skipped too.
                if (timeSinceLastCheck < twentyFourHours) {
                    Log.d("OtaManager", "Last check was ${timeSinceLastCheck / 1000}s ago, skipping check")
                    _state.value = Idle
                    return
                }
            }

            // 即使检查失败，也要更新时间
            Log.d("OtaManager", "Updating last check time...")
            // The time is written before the remote call, so a check that fails or throws still
            // starts a new 24-hour window for non-forced checks.
            val checkTime = System.currentTimeMillis()
            getOtaDataStore2(otaDataStore.context).edit { preferences ->
                preferences[PreferenceKeys.lastCheckTimeKey] = checkTime
            }

            // 本地版本：使用 PackageManager 获取
            val localVersionCode = try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // Conversion to Int drops the upper 32 bits of the long code; on any error the
                // code is 0, so every valid remote code of 1 or more counts as newer.
                packageInfo.longVersionCode.toInt()
            } catch (e: Exception) {
                Log.e("OtaManager", "Failed to get local version code", e)
                0
            }
            val localVersion = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "error"
            } catch (e: Exception) {
                Log.e("OtaManager", "Failed to get local version", e)
                "error"
            }
            
            Log.d("OtaManager", "Local version: $localVersion (code: $localVersionCode)")

            // 远端版本
            val frequency = getOtaDataStore2(otaDataStore.context).data
                .map { preferences ->
                    preferences[PreferenceKeys.otaCheckFrequencyKey]?.let { RepeatInterval.valueOf(it) }
                        ?: RepeatInterval.DAILY
                }
                .first()
            // The suffix is appended to the endpoint as raw text, with no separator added.
            val latestEndpoint = endpoint + frequency.endpointSuffix
            Log.d("OtaManager", "OTA check frequency: ${frequency.name}, endpoint: $latestEndpoint")
            
            Log.d("OtaManager", "Calling otaClient.checkLatestVersion()...")
            val result = otaClient.checkVersion(latestEndpoint)
            Log.d("OtaManager", "checkLatestVersion() completed with result.isSuccess=${result.isSuccess}")

            // A failed Result ends with the same true flag the exception path uses, while the
            // range and signature rejections below pass false.
            if (result.isFailure) {
                val error = result.exceptionOrNull()
                val errorMessage = error?.message ?: "Unknown error"
                Log.e("OtaManager", "Version check failed: $errorMessage")
                _state.value = Failed("检查更新失败: $errorMessage", true)
                return
            }

            val remote: VersionInfo = result.getOrThrow()
            Log.d("OtaManager", "Remote version: ${remote.version} (code: ${remote.versionCode})")

            // 🔒 安全验证：验证 versionCode 是否合理
            if (remote.versionCode <= 0 || remote.versionCode > 999999) {
                Log.e("OtaManager", "Invalid remote versionCode: ${remote.versionCode}")
                _state.value = Failed("服务端返回的版本号不合法", false)
                return
            }

            // 检查是否被忽略
            val remoteVersion = remote.version
            // The stored value is compared by equality with the remote version string, so only an
            // exact match counts as ignored; an ignored version is reported as UpToDate, not as
            // available.
            val isIgnored = getOtaDataStore2(otaDataStore.context).data
                .map { preferences -> preferences[PreferenceKeys.ignoredVersionsKey] == remoteVersion }
                .first()
            
            if (isIgnored) {
                Log.d("OtaManager", "Version ${remote.version} is ignored")
                _state.value = UpToDate
                return
            }

            // Only versionCode decides: an equal or lower remote code is UpToDate, and the version
            // string is used just for logs and the download file name.
            if (remote.versionCode > localVersionCode) {
                Log.d("OtaManager", "New version available: ${remote.version}")
                _state.value = UpdateAvailable(remote)
            } else {
                Log.d("OtaManager", "Already on latest version")
                _state.value = UpToDate
            }
            
            Log.d("OtaManager", "=== checkForUpdates completed successfully ===")
        } catch (e: Exception) {
            Log.e("OtaManager", "Error checking for updates", e)
            _state.value = Failed("检查更新失败: ${e.message}", true)
            Log.d("OtaManager", "=== checkForUpdates failed with exception ===")
        }
    }

    /**
     * 清理已下载的 APK 文件
     */
    suspend fun cleanupApk() {
        try {
            // A missing or empty stored path does nothing; any read or delete error is logged and
            // swallowed.
            getOtaDataStore2(otaDataStore.context).data
                .map { preferences -> preferences[PreferenceKeys.downloadedApkPathKey] }
                .first().let { apkPath ->
                    // The stored path is removed only when the file existed and was actually deleted.
                    if (!apkPath.isNullOrEmpty()) {
                        val file = File(apkPath)
                        if (file.exists() && file.delete()) {
                            Log.d("OtaManager", "APK cleaned: $apkPath")
                            getOtaDataStore2(otaDataStore.context).edit { it.remove(PreferenceKeys.downloadedApkPathKey) }
                        }
                    }
                }
        } catch (e: Exception) {
            Log.e("OtaManager", "Failed to cleanup APK", e)
        }
    }

    /**
     * 下载新版本 APK，校验签名与当前应用一致后记下路径，等待安装
     */
    suspend fun downloadUpdate(info: VersionInfo) {
        // The file name comes from the version string, inside the cache directory that init clears
        // on the next construction.
        val file = File(apkDir, "${info.version}.apk")
        try {
            // Every emitted progress value becomes Downloading(it); collect suspends until the
            // flow completes, so the signature check runs only on the finished file.
            ApkDownloader(info.url, otaClient, file).download().collect { _state.value = Downloading(it) }
            // A file signed by anyone else is deleted and never offered for install.
            if (!verifySignature(this, file.absolutePath)) {
                file.delete()
                _state.value = Failed("安装包签名与当前应用不一致", false)
                return
            }
            // The path is saved before Ready is published, so cleanupApk can find and delete the
            // file later.
            getOtaDataStore2(otaDataStore.context).edit { it[PreferenceKeys.downloadedApkPathKey] = file.absolutePath }
            _state.value = Ready(file.absolutePath)
        } catch (e: Exception) {
            // Any download or verification exception ends as Failed with flag true.
            _state.value = Failed("下载失败: ${e.message}", true)
        }
    }

    /**
     * 通过 PackageInstaller 会话安装 APK；结果由 InstallResultReceiver 收到
     */
    fun installApk(file: File) {
        try {
            // Installing is set before the session is created; on success it stays Installing
            // here, because commit returns at once and the final outcome arrives by broadcast.
            _state.value = Installing
            val installer = context.packageManager.packageInstaller
            val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
            try {
                installer.openSession(sessionId).use { session ->
                    session.openWrite("base.apk", 0, file.length()).use { out ->
                        file.inputStream().use { it.copyTo(out) }
                        // fsync flushes the written bytes to disk before the session is committed.
                        session.fsync(out)
                    }
                    // setPackage limits the result broadcast to this app.
                    val intent = Intent("com.lorlarix.osbot.ota.INSTALL_RESULT").setPackage(context.packageName)
                    // Using sessionId as the request code gives each session its own
                    // PendingIntent; FLAG_MUTABLE lets the installer add its status extras to the
                    // intent.
                    val result = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                    session.commit(result.intentSender)
                }
            } catch (e: Exception) {
                // The session is abandoned so a half-written one is not left open; runCatching
                // stops an abandon error from hiding the original, which is rethrown to the outer
                // catch and becomes Failed.
                runCatching { installer.abandonSession(sessionId) }
                throw e
            }
        } catch (e: Exception) {
            Log.e("OtaManager", "Install failed", e)
            _state.value = Failed("安装失败: ${e.message}", false)
        }
    }

    /**
     * 将状态重置为 Idle
     */
    fun resetState() {
        Log.d("OtaManager", "Resetting OTA state to Idle")
        // Only the state is reset; any downloaded file and its stored path stay in place.
        _state.value = Idle
    }

    companion object {
        /**
         * 验证 APK 签名是否与当前应用一致
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun verifySignature(manager: OtaManager, apkPath: String): Boolean {
            // The method is static and takes the manager only to reach its context; any exception
            // returns false, so downloadUpdate then deletes the file.
            val context = manager.context
            try {
                val pm = context.packageManager
                
                // Android P+ 使用新 API
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // A file that cannot be parsed as an APK returns null, which counts as a
                    // mismatch.
                    val info = pm.getPackageArchiveInfo(
                        apkPath,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    ) ?: return false
                    
                    val currentInfo = pm.getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    )
                    
                    val newSignInfo = info.signingInfo ?: return false
                    val currentSignInfo = currentInfo.signingInfo ?: return false
                    
                    // With multiple signers, the current signer set is compared; otherwise the
                    // full certificate history, including rotated past keys, is compared.
                    val newSigners = if (newSignInfo.hasMultipleSigners()) {
                        newSignInfo.apkContentsSigners
                    } else {
                        newSignInfo.signingCertificateHistory
                    }
                    
                    val currentSigners = if (currentSignInfo.hasMultipleSigners()) {
                        currentSignInfo.apkContentsSigners
                    } else {
                        currentSignInfo.signingCertificateHistory
                    }
                    
                    if (newSigners == null || currentSigners == null) return false
                    
                    // Both lists must match in length and order. For example, an installed history
                    // of [old, new] and an APK history of only [new] differ in size and fail.
                    if (newSigners.size != currentSigners.size) return false
                    
                    for (i in newSigners.indices) {
                        // Certificates are compared by their encoded bytes, so a single differing
                        // byte at any position rejects the APK.
                        if (!newSigners[i].toByteArray().contentEquals(currentSigners[i].toByteArray())) {
                            return false
                        }
                    }
                } else {
                    // Android P 以下使用旧 API
                @Suppress("DEPRECATION")
                    val info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES)
                        ?: return false
                    
                    val currentInfo = pm.getPackageInfo(
                        context.packageName, 
                        PackageManager.GET_SIGNATURES
                    )
                    
                // Below Android P the legacy signature arrays get the same rules: both must be
                // present, equal in length and byte-identical in order.
                val newSignatures = info.signatures
                val currentSignatures = currentInfo.signatures
                    
                if (newSignatures == null || currentSignatures == null) return false
                
                if (newSignatures.size != currentSignatures.size) return false
                
                for (i in newSignatures.indices) {
                    if (!newSignatures[i].toByteArray().contentEquals(currentSignatures[i].toByteArray())) {
                            return false
                        }
                    }
                }
                
                // Reached only when every signer pair matched on whichever API branch ran.
                Log.d("OtaManager", "APK signature verified successfully")
                return true
            } catch (e: Exception) {
                Log.e("OtaManager", "Signature verification error", e)
                return false
            }
        }
    }
}
