/*
 * Hands a credential request for a domain to whatever reads requestChannel, then waits up to
 * 300,000 ms (five minutes) for an answer on that request's own result channel.
 */
package app.browser

import android.util.Log
import com.lorlarix.osbot.tools.browser.Credential
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeout

class CredentialManager {
    /**
     * Unlimited capacity, so send never suspends the requester.
     */
    val requestChannel = Channel<CredentialRequest>(capacity = Channel.UNLIMITED)

    suspend fun requestCredential(domain: String, existingCredential: Credential?): Credential? {
        Log.d("CredentialManager", "Requesting credential for $domain")
        val request = CredentialRequest(domain = domain, existingCredential = existingCredential)
        requestChannel.send(request)
        return try {
            withTimeout(300_000L) {
                request.resultChannel.receive()
            }
        } catch (e: Exception) {
            // A timeout, a closed channel or any other error yields null; only outside
            // cancellation propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Log.w("CredentialManager", "Credential request timed out or failed for $domain", e)
            null
        }
    }
}
