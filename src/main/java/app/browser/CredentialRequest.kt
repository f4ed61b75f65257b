/*
 * One credential prompt for a domain; its result channel buffers one reply.
 */
package app.browser

import com.lorlarix.osbot.tools.browser.Credential
import kotlinx.coroutines.channels.Channel

data class CredentialRequest(
    val domain: String,
    val existingCredential: Credential?,
    val resultChannel: Channel<Credential?> = Channel(1)
)
