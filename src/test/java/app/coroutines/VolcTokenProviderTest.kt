package app.coroutines

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.volc.VolcTokenStandIn

/** Speech tokens from the token stand-in, as VolcTtsEngine and the ASR engines ask for them. */
@RunWith(RobolectricTestRunner::class)
class VolcTokenProviderTest {
    private val service = VolcTokenStandIn()
    private val provider = VolcTokenProvider(ClientHolder(HttpClient(OkHttp)))

    /**
     * The URL lives on the provider's companion, so it has to be set on each test instance before
     * the first getToken call.
     */
    init { VolcTokenProvider.tokenUrl = service.tokenUrl }

    @After fun stop() = service.close()

    @Test
    fun tokenIsCachedUntilItExpiresThenRefreshed() = runBlocking {
        service.lifetimeMillis = 2_000
        val first = provider.getToken()!!
        assertEquals("stand-in-app", first.appId)
        assertTrue(first.expiresAt > System.currentTimeMillis())
        assertSame(first, provider.getToken())
        assertEquals(1, service.issued.get())

        // Sleeps until 50 ms past expiresAt so the cached token has gone stale. With a 2 000 ms
        // lifetime this is roughly a two-second wait.
        Thread.sleep(first.expiresAt - System.currentTimeMillis() + 50)
        val second = provider.getToken()!!
        assertNotEquals(first.jwtToken, second.jwtToken)
        assertEquals(2, service.issued.get())
    }

    @Test
    fun anApiErrorGivesNullAndIsNotCached() = runBlocking {
        service.outage = "token service unavailable"
        assertNull(provider.getToken())
        service.outage = null
        assertEquals("stand-in-app", provider.getToken()?.appId)
    }
}
