package app.permission

import kotlinx.coroutines.channels.Channel

/**
 * A request for a system permission.
 */
data class PermissionRequest(
    val permission: String,
    val resultChannel: Channel<Boolean> = Channel(1),
)
