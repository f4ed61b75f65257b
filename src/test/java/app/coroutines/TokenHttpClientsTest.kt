/*
 * Swaps TokenHttpClients.engine for a MockEngine that answers with the Cookie header it received.
 * It then builds the MIUI_VIP provider client and checks which hosts get the account cookie.
 * Sign-in state comes from two system properties. @After clears both properties and sets engine
 * back to null, so the next test starts signed out.
 */
package app.coroutines

import app.agent2.AccountRepository
import app.agent2.CloudProvider
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The client DependencyFactory builds for a provider, sent to Ktor's MockEngine, which echoes the Cookie header. */
@RunWith(RobolectricTestRunner::class)
class TokenHttpClientsTest {
    private val accounts = AccountRepository(RuntimeEnvironment.getApplication())

    @After fun signOut() {
        System.clearProperty("xiaomi.account.name")
        System.clearProperty("xiaomi.account.serviceToken.miui_vip")
        TokenHttpClients.engine = null
    }

    private fun cookieSent(url: String, existing: String? = null): String = runBlocking {
        // The engine is set before createClient, so the client built next sends through
        // MockEngine.
        TokenHttpClients.engine = MockEngine { respond(it.headers[HttpHeaders.Cookie] ?: "none") }
        val client = TokenHttpClients.createClient(CloudProvider.MIUI_VIP, accounts, NoOpClientConfig).client
        client.get(url) { existing?.let { header(HttpHeaders.Cookie, it) } }.bodyAsText()
    }

    @Test
    fun providerHostsGetTheAccountsServiceTokenCookieOnlyWhenSignedIn() {
        // With neither property set, no cookie is added.
        assertEquals("none", cookieSent("https://api.accounts.example/v1"))

        System.setProperty("xiaomi.account.name", "1234")
        System.setProperty("xiaomi.account.serviceToken.miui_vip", "vip-token")
        // Host matching ignores case. An existing Cookie header keeps its value, with userId and
        // serviceToken added after "; ".
        assertEquals("a=1; userId=1234; serviceToken=vip-token", cookieSent("https://API.Accounts.example/v1", "a=1"))
        assertEquals("userId=1234; serviceToken=vip-token", cookieSent("https://files.filestore.example/x"))
        // Hosts outside the provider's get no cookie, even when signed in.
        assertEquals("none", cookieSent("https://elsewhere.test/v1"))
        assertEquals("none", cookieSent("https://shop.myvendor.example/v1"))
    }
}
