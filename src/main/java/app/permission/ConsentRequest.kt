/*
 * Holds a consent prompt with a one-slot channel that carries its Boolean answer.
 */
package app.permission

import kotlinx.coroutines.channels.Channel

data class ConsentRequest(
    val action: String,
    val details: String,
    val resultChannel: Channel<Boolean> = Channel(1),
)
