/*
 * Holds one home's details for kotlinx serialization: rooms keyed by string, its device id list,
 * and location fields that default to null when absent.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MIoTHomeInfo(
    val homeId: String,
    val homeName: String,
    val shareHome: Boolean,
    val uid: String,
    val roomList: Map<String, MIoTRoomInfo>,
    val createTs: Int,
    val dids: List<String>,
    val groupId: String,
    val cityId: Int? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val address: String? = null
)
