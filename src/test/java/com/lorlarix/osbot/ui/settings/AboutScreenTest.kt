package com.lorlarix.osbot.ui.settings

import android.content.ComponentName
import android.content.Context
import android.os.IBinder
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.ota2.PreferenceKeys
import app.ota2.otaDataStore
import com.lorlarix.osbot.OSbotApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stub.cloudkit.CloudKitServiceStandIn
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stub.ota.OtaStandInServer

/** The About screen on the started app's OTA manager, against the OTA stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class)
@LazyApplication(LazyLoad.ON)
class AboutScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = OtaStandInServer()

    @After
    fun stop() = server.stop()

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    @Test
    fun theFrequencyChosenOnScreenPicksTheChannelTheUpdateCheckReads() {
        // The app binds the cloud service as it starts, so its stand-in is bound first.
        ReflectionHelpers.callInstanceMethod<Unit>(
            shadowOf(InstrumentationRegistry.getInstrumentation()), "setComponentNameAndServiceForBindService",
            ClassParameter.from(ComponentName::class.java, CloudKitServiceStandIn.COMPONENT),
            ClassParameter.from(IBinder::class.java, CloudKitServiceStandIn { ApplicationProvider.getApplicationContext() }),
        )
        val context = ApplicationProvider.getApplicationContext<OSbotApplication>()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        OTA_ENDPOINT = server.start() + "/ota/stable"
        server.publish("/ota/stable-weekly", "9.1.0", 91, "weekly build")

        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { AboutScreen({}) }
        waitFor { compose.onAllNodesWithText("记忆").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("每周").performScrollTo().performClick()
        waitFor { runBlocking { context.otaDataStore.data.first()[PreferenceKeys.otaCheckFrequencyKey] } == "WEEKLY" }

        compose.onNodeWithText("检查更新").performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("发现新版本 9.1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
