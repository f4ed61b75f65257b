package app.ota

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.datastore.preferences.core.edit
import app.ota2.PreferenceKeys
import app.ota2.getOtaDataStore2
import app.update2.Failed
import app.update2.Idle
import app.update2.UpToDate
import app.update2.UpdateAvailable
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stub.ota.OtaStandInServer

/** The update check against the stand-in OTA server. */
@RunWith(RobolectricTestRunner::class)
class OtaManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = OtaStandInServer()
    private val base = server.start()
    private val manager = OtaManager(context, VersionChecker(HttpClient(OkHttp)), PreferenceKeys(context))

    @After
    fun stop() = server.stop()

    /**
     * Makes Robolectric report the active network as having internet and validated capabilities.
     * The tests that contact the server call this first.
     */
    private fun online() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Test
    fun aNewerReleaseOnTheChosenChannelIsOfferedOnceADayAndAnIgnoredOneIsNot() = runBlocking {
        online()
        server.publish("/ota/stable", "1.0.0", 1, "first")
        server.publish("/ota/stable", "1.2.0", 3, "fixes")
        manager.checkForUpdates("$base/ota/stable", forceCheck = true)
        // Of the two releases published on the channel, the newer one, 1.2.0, is the one offered.
        assertEquals("1.2.0", (manager.state.value as UpdateAvailable).versionInfo.version)

        // Checked just now: without force, the 24-hour limit skips the request.
        manager.checkForUpdates("$base/ota/none", forceCheck = false)
        // The URL points at a channel that was never published, which would end in Failed if
        // requested. Idle therefore shows that no request was made.
        assertEquals(Idle, manager.state.value)

        // With WEEKLY frequency, the same stable URL resolves to the "-weekly" channel: 1.3.0-beta
        // is published only at /ota/stable-weekly, yet it is what the next check offers.
        getOtaDataStore2(context).edit { it[PreferenceKeys.otaCheckFrequencyKey] = "WEEKLY" }
        server.publish("/ota/stable-weekly", "1.3.0-beta", 4, "beta")
        manager.checkForUpdates("$base/ota/stable", forceCheck = true)
        assertEquals("1.3.0-beta", (manager.state.value as UpdateAvailable).versionInfo.version)

        getOtaDataStore2(context).edit { it[PreferenceKeys.ignoredVersionsKey] = "1.3.0-beta" }
        manager.checkForUpdates("$base/ota/stable", forceCheck = true)
        // Ignoring exactly the offered version turns the result into UpToDate rather than an
        // offer.
        assertEquals(UpToDate, manager.state.value)
    }

    @Test
    fun cleanupDeletesTheDownloadedApkAndKeepsTheOtherSettings() = runBlocking {
        val apk = File(context.cacheDir, "ota/1.2.0.apk").apply { writeText("apk") }
        getOtaDataStore2(context).edit {
            it[PreferenceKeys.downloadedApkPathKey] = apk.absolutePath
            it[PreferenceKeys.ignoredVersionsKey] = "0.9.0"
        }
        // The timeout turns a hanging cleanup into a test failure instead of a stuck run.
        withTimeout(10_000) { manager.cleanupApk() }
        val prefs = getOtaDataStore2(context).data.first()
        assertEquals(false, apk.exists())
        // Only the downloaded-path key is removed; the ignored-versions entry written in the same
        // edit survives.
        assertEquals(null to "0.9.0", prefs[PreferenceKeys.downloadedApkPathKey] to prefs[PreferenceKeys.ignoredVersionsKey])
    }

    @Test
    fun aMissingChannelOrAnInvalidVersionFails() = runBlocking {
        online()
        manager.checkForUpdates("$base/ota/none", forceCheck = true)
        // A channel with nothing published fails in a way the user can retry.
        assertTrue((manager.state.value as Failed).canRetry)
        server.publish("/ota/bad", "9", 0, "")
        manager.checkForUpdates("$base/ota/bad", forceCheck = true)
        // A bare "9" is rejected as a version string. That failure is not retryable, unlike the
        // missing channel above.
        assertEquals(Failed("服务端返回的版本号不合法", false), manager.state.value)
    }
}
