/*
 * Checks that the cloud client loads homes with a token fetched for the rule's signed-in account.
 * The first test stores a fresh token and lists homes and rooms. The second stores a copy with a
 * replaced token and expects one refusal, a token refresh and a successful retry.
 */
package miot.spec

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Mijia cloud client signed in with the phone's account (account stand-in) against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class MIoTClientManagerTest {
    @get:Rule
    val signedIn = MijiaCloudSignIn()

    @Test
    fun phoneAccountSignInLoadsTheHomes() = runBlocking {
        // The !! fails the test if no token comes back.
        MIoTClientManager.getTokenStorage().storeInfo(fetchServiceToken()!!)
        val homes = MIoTClientManager.getClient().refreshHomes(false)
        assertEquals(listOf("我的家"), homes.values.map { it.homeName })
        // getValue throws if home 1001 is absent; room order follows roomList's values.
        assertEquals(listOf("客厅", "卧室"), homes.getValue("1001").roomList.values.map { it.roomName })
    }

    @Test
    fun aStaleTokenIsRefusedThenRefreshedThroughTheAccountAndRetried() = runBlocking {
        val signedInInfo = fetchServiceToken()!!
        // copy replaces only serviceToken, so the other fields still match the signed-in account.
        MIoTClientManager.getTokenStorage().storeInfo(signedInInfo.copy(serviceToken = "token-0"))
        val homes = MIoTClientManager.getClient().refreshHomes(false)
        // Exactly one refused path means the retry after the refresh went through.
        assertEquals(listOf("/v2/homeroom/gethome"), signedIn.cloud.refused)
        assertEquals(setOf("1001"), homes.keys)
        val refreshed = MIoTClientManager.getTokenStorage().load()!!.serviceToken
        // The refreshed token is written back to storage and equals the one the account property
        // holds.
        assertEquals(System.getProperty("xiaomi.account.serviceToken.mijia"), refreshed)
        assertNotEquals("token-1", refreshed)
    }
}
