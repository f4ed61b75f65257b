package app.ota

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import android.app.AlertDialog
import com.lorlarix.osbot.OSbotApplication
import com.lorlarix.osbot.startApp
import com.lorlarix.osbot.ui.settings.AboutScreen
import com.lorlarix.osbot.ui.settings.otaCheckEndpoint
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPackageInstaller
import stub.ota.OtaStandInServer

/**
 * The about page offers an update from the OTA stand-in; the offered APK is downloaded and its
 * signer checked against the app's, installed through a PackageInstaller session, and the
 * installer's result reaches the dialog through InstallResultReceiver.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class, shadows = [OtaUpdateTest.InstallerSession::class])
@LazyApplication(LazyLoad.ON)
class OtaUpdateTest {
    /**
     * Test shadow of an install session: Robolectric's commit answers at once without the status
     * extra a real installer sends, so here the result is left to the test, which plays the
     * installer.
     */
    @Implements(PackageInstaller.Session::class)
    class InstallerSession : ShadowPackageInstaller.ShadowSession() {
        @Implementation
        override fun commit(statusReceiver: IntentSender) {
            committed = statusReceiver
        }

        companion object {
            @Volatile
            var committed: IntentSender? = null
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = OtaStandInServer()
    private val apk = "a signed update".toByteArray()
    private val app by lazy { startApp("http://127.0.0.1:1/v1") }

    @After
    fun stop() {
        server.stop()
        InstallerSession.committed = null
    }

    /** Signing info naming one signer. */
    private fun signedBy(key: String) = Shadow.newInstanceOf(SigningInfo::class.java).also {
        shadowOf(it).setSignatures(arrayOf(Signature(key.toByteArray())))
    }

    private fun latest() = ShadowAlertDialog.getLatestAlertDialog()

    private fun waitForDialog(title: String) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        latest()?.let { it.isShowing && shadowOf(it).title == title } == true
    }

    private fun click(which: Int) {
        latest().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Publishes 9.0.0 with an APK whose archive the package parser reads as signed by [signer], and offers it on the about page. */
    private fun offerSignedBy(signer: String) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val pm = shadowOf(app.packageManager)
        pm.getInternalMutablePackageInfo(app.packageName).signingInfo = signedBy("osbot release key")
        pm.setPackageArchiveInfo(File(app.cacheDir, "ota/9.0.0.apk").absolutePath, PackageInfo().apply {
            packageName = app.packageName
            signingInfo = signedBy(signer)
        })
        otaCheckEndpoint = server.start() + "/ota/stable"
        server.publish("/ota/stable", "9.0.0", 900, "新功能", apk)

        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { AboutScreen(onBack = {}) }
        compose.onNodeWithText("检查更新").performClick()
        waitForDialog("发现新版本 9.0.0")
        click(AlertDialog.BUTTON_POSITIVE)
    }

    @Test
    fun anOfferedUpdateIsDownloadedVerifiedInstalledAndItsResultShown() {
        offerSignedBy("osbot release key")
        waitForDialog("下载完成")
        assertArrayEquals(apk, File(app.cacheDir, "ota/9.0.0.apk").readBytes())
        click(AlertDialog.BUTTON_POSITIVE)
        // The session is committed with the receiver's broadcast as its status receiver.
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            InstallerSession.committed != null
        }
        // The installer reports success.
        InstallerSession.committed!!.sendIntent(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
        waitForDialog("安装成功")
    }

    @Test
    fun anApkSignedByAnotherKeyIsNotInstalled() {
        offerSignedBy("someone else")
        waitForDialog("安装失败")
        assertEquals("安装包签名与当前应用不一致", shadowOf(latest()).message)
        assertFalse(File(app.cacheDir, "ota/9.0.0.apk").exists())
        assertEquals(null, InstallerSession.committed)
    }
}
