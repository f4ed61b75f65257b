package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * Mi IoT room info.
 */
@Serializable
data class MIoTRoomInfo(
    val roomId: String,
    val roomName: String,
    val createTs: Int,
    val dids: List<String>
)
