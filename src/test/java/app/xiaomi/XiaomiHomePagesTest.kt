package app.xiaomi

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import app.auth2.MIoTHttpClient
import com.lorlarix.osbot.MainActivity
import com.lorlarix.osbot.OSbotApplication
import com.lorlarix.osbot.startApp
import com.lorlarix.osbot.ui.settings.otaCheckEndpoint
import kotlinx.coroutines.runBlocking
import miot.spec.MIoTClientManager
import miot.spec.SpecStdLib
import miot.spec.fetchServiceToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stub.llm.LlmStubServer
import stub.mijia.MijiaCloudStandIn
import stub.ota.OtaStandInServer
import stub.miotspec.MiotSpecStandIn
import stub.miotspec.StandInUrns

/** The Xiaomi home settings pages, opened from the start route against the account and Mijia cloud stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OSbotApplication::class)
@LazyApplication(LazyLoad.ON)
class XiaomiHomePagesTest {
    /**
     * An empty rule is used because open launches the activity itself through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val llm = LlmStubServer()
    private val ota = OtaStandInServer()
    private lateinit var cloud: MijiaCloudStandIn

    @After
    fun stop() {
        llm.stop()
        ota.stop()
        cloud.stop()
        // Clears every account property that open sets, plus name, so no test inherits another
        // test's account.
        listOf("name", "acc_user_name", "serviceToken.mijia", "ssecurity.mijia").forEach { System.clearProperty("xiaomi.account.$it") }
    }

    private fun open(route: String, signedIn: Boolean): ActivityScenario<MainActivity> {
        otaCheckEndpoint = ota.start() + "/ota/stable"
        val app = startApp(llm.start())
        System.setProperty("xiaomi.account.acc_user_name", "小米用户甲")
        System.setProperty("xiaomi.account.serviceToken.mijia", "token-1")
        System.setProperty("xiaomi.account.ssecurity.mijia", "c3NlY3VyaXR5LTEyMzQ1Ng==")
        cloud = MijiaCloudStandIn(app)
        MIoTHttpClient.baseUrl = cloud.start()
        MIoTClientManager.init(app)
        runBlocking {
            MIoTClientManager.logout()
            if (signedIn) MIoTClientManager.getTokenStorage().storeInfo(fetchServiceToken()!!)
        }
        return ActivityScenario.launch(Intent(app, MainActivity::class.java).putExtra("navigate_to", route))
    }

    /**
     * Idles the main looper on each poll so that posted work runs between checks, and waits up to
     * 20 s for any node showing the text.
     */
    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theAuthorizationPageSignsInWithThePhonesAccountAndShowsIt() {
        open("settings/xiaomi_home", signedIn = false)
        waitFor("未授权")
        // Authorizing uses the account held in the properties, and the page then shows its name
        // and the id 1234567.
        compose.onNodeWithText("授权").performClick()
        waitFor("已授权：小米用户甲 (1234567)")
        waitFor("设备筛选")
        assertTrue(runBlocking { MIoTClientManager.isAuthenticated() })
    }

    @Test
    fun thePassportPagesCredentialsSignInAndShowTheAccount() {
        val scenario = open("settings/xiaomi_home", signedIn = false)
        waitFor("使用其他小米账号登录")
        compose.onNodeWithText("使用其他小米账号登录").performClick()
        val signedIn = runBlocking { fetchServiceToken()!! }
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals("com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity", started.intent.component!!.className)
            shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, Intent()
                .putExtra("service_token", signedIn.serviceToken).putExtra("ssecurity", signedIn.ssecurity)
                .putExtra("c_user_id", "1234567").putExtra("user_id", "1234567").putExtra("nickname", "乙"))
        }
        waitFor("已授权：乙 (1234567)")
        // refreshHomes returning only home 1001 shows that the client now calls the cloud with
        // these credentials.
        assertEquals(setOf("1001"), runBlocking { MIoTClientManager.getClient().refreshHomes(false) }.keys)
    }

    @Test
    fun theDeviceFilterSavesASelectionTheClientApplies() {
        open("settings/xiaomi_home/device_filter", signedIn = true)
        // The leading spaces match how a room is listed under its home. Selecting 卧室 allows
        // lamp.1001 in room 2001 and excludes plug.1002 in room 2002.
        waitFor("  卧室")
        compose.onNodeWithText("  卧室").performClick()
        compose.onNodeWithText("保存").performClick()
        waitFor("已保存")
        val filter = runBlocking { MIoTClientManager.getDeviceFilterConfig() }!!
        assertTrue(filter.isDeviceAllowed("lamp.1001", "1001", "2001"))
        assertFalse(filter.isDeviceAllowed("plug.1002", "1001", "2002"))
        assertFalse(filter.isAreaAllowed("2002"))
    }

    @Test
    fun theSpecPageUpdatesTheSpecsOfTheHomesDevicesOnceEach() {
        val site = MiotSpecStandIn().also { SpecStdLib.specUrl = it.baseUrl; SpecStdLib.cdnUrl = it.baseUrl }
        val scenario = open("settings/xiaomi_home/spec_config", signedIn = true)
        waitFor("更新所有 SPEC 缓存")
        compose.onNodeWithText("更新所有 SPEC 缓存").performScrollTo().performClick()
        waitFor("完成！")
        assertTrue(compose.onAllNodesWithText(StandInUrns.LAMP, substring = true).fetchSemanticsNodes().isNotEmpty())
        // The sorted request list holds each of the two devices' URNs exactly once.
        assertEquals(listOf(StandInUrns.LAMP, StandInUrns.PLUG), site.instanceRequests.sorted())
        // The update ends (its button comes back) before the screen closes, so no later test waits on this page.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(hasText("更新所有 SPEC 缓存") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        scenario.close()
        site.close()
    }

    @Test
    fun theCountryPageStoresTheServerTheClientCalls() {
        open("settings/xiaomi_home/country_region", signedIn = true)
        waitFor("新加坡 (新加坡)")
        compose.onNodeWithText("新加坡 (新加坡)").performScrollTo().performClick()
        // Polls token storage until the stored region reads sg. The client's session must then
        // carry the same server code.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { MIoTClientManager.getTokenStorage().region() } == "sg"
        }
        assertEquals("sg", runBlocking { MIoTClientManager.getClient().sessionRef.get().cloudServerCode })
    }
}
