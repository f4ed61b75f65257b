package miot.spec

import app.auth2.MIoTHttpClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.mijia.MijiaCloudStandIn

/** The Mijia cloud client signed in with the phone's account (account stand-in) against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class MIoTClientManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val cloud = MijiaCloudStandIn(context)

    @Before
    fun signIn() {
        System.setProperty("xiaomi.account.name", "1234567")
        System.setProperty("xiaomi.account.serviceToken.mijia", "token-1")
        System.setProperty("xiaomi.account.ssecurity.mijia", "c3NlY3VyaXR5LTEyMzQ1Ng==")
        MIoTHttpClient.baseUrl = cloud.start()
        MIoTClientManager.init(context)
        runBlocking { MIoTClientManager.logout() }
    }

    @After
    fun stop() {
        cloud.stop()
        listOf("name", "serviceToken.mijia", "ssecurity.mijia").forEach { System.clearProperty("xiaomi.account.$it") }
    }

    @Test
    fun phoneAccountSignInLoadsTheHomes() = runBlocking {
        MIoTClientManager.getTokenStorage().storeInfo(fetchServiceToken()!!)
        val homes = MIoTClientManager.getClient().refreshHomes(false)
        assertEquals(listOf("我的家"), homes.values.map { it.homeName })
        assertEquals(listOf("客厅", "卧室"), homes.getValue("1001").roomList.values.map { it.roomName })
    }

    @Test
    fun aStaleTokenIsRefusedThenRefreshedThroughTheAccountAndRetried() = runBlocking {
        val signedIn = fetchServiceToken()!!
        MIoTClientManager.getTokenStorage().storeInfo(signedIn.copy(serviceToken = "token-0"))
        val homes = MIoTClientManager.getClient().refreshHomes(false)
        assertEquals(listOf("/v2/homeroom/gethome"), cloud.refused)
        assertEquals(setOf("1001"), homes.keys)
        val refreshed = MIoTClientManager.getTokenStorage().load()!!.serviceToken
        assertEquals(System.getProperty("xiaomi.account.serviceToken.mijia"), refreshed)
        assertNotEquals("token-1", refreshed)
    }
}
