/*
 * Covers two pieces. CredentialStore saves per domain and is read back through a fresh instance.
 * In CredentialManager's prompt handshake, requestCredential puts a request on requestChannel and
 * waits for a credential on that request's resultChannel.
 */
package app.browser

import com.lorlarix.osbot.tools.browser.Credential
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The credential prompt (CredentialManager) and the store; Robolectric has no Android keystore, so the store's plain-prefs fallback runs. */
@RunWith(RobolectricTestRunner::class)
class CredentialTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun savedCredentialsAreReadBackPerDomainAndBadEntriesReadAsNone() {
        // One instance saves and a second one reads, so the value must come from preferences
        // rather than memory.
        CredentialStore(context).saveCredential("example.org", Credential("ann", "s3cret"))
        val store = CredentialStore(context)
        assertEquals(Credential("ann", "s3cret"), store.getCredential("example.org"))
        assertNull(store.getCredential("example.com"))
        // commit writes at once. A non-JSON value stored under a domain key then reads as null
        // instead of throwing.
        store.preferences.edit().putString("broken.org", "{not json").commit()
        assertNull(store.getCredential("broken.org"))
    }

    @Test
    fun aPromptReturnsTheUsersAnswer() = runBlocking {
        val manager = CredentialManager()
        val saved = Credential("ann", "old")
        val answer = async { manager.requestCredential("example.org", saved) }
        // On runBlocking's single thread, receive suspends and lets the async block run until it
        // posts its request.
        val request = manager.requestChannel.receive()
        assertEquals("example.org" to saved, request.domain to request.existingCredential)
        request.resultChannel.send(Credential("ann", "new"))
        assertEquals(Credential("ann", "new"), answer.await())
    }

    @Test
    fun anUnansweredPromptGivesNoneAfterFiveMinutes() = runTest {
        // runTest runs delays on virtual time, so the five-minute wait passes at once and the
        // unanswered prompt yields null.
        assertNull(CredentialManager().requestCredential("example.org", null))
    }
}
