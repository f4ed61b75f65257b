/*
 * Defines a message between two addresses; by default the id is a random UUID, the timestamp is
 * the creation time and replyTo is null.
 */
package agent.messages

import java.util.UUID

data class UniversalMessage(
    val id: String = UUID.randomUUID().toString(),
    val from: MessageAddress,
    val to: MessageAddress,
    val subject: String,
    val body: String,
    val headers: Map<String, String?> = emptyMap(),
    val replyTo: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val expiresAt: Long? = null
)
