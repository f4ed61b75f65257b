package net.elvilio

/**
 * WebSocket extension settings.
 */
internal data class WebSocketExtensions(
    val perMessageDeflate: Boolean,
    val clientMaxWindowBits: Int?,
    val clientNoContextTakeover: Boolean,
    val serverMaxWindowBits: Int?,
    val serverNoContextTakeover: Boolean,
    val unknownValues: Boolean,
)
