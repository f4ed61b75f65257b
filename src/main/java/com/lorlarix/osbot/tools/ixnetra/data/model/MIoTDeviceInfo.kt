/*
 * Holds one device record that kotlinx.serialization can encode and decode, and nests child
 * devices of the same type in subDevices, keyed by string, so one record can form a tree. The
 * first eleven properties have no default, while each later one falls back to an empty map, zero
 * or null.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * When subDevices is left out, it starts as an empty LinkedHashMap, which keeps insertion order
 * when iterated.
 */
@Serializable
data class MIoTDeviceInfo(
    val did: String,
    val name: String,
    val uid: String,
    val urn: String,
    val model: String,
    val manufacturer: String,
    val connectType: Int,
    val token: String?,
    val online: Boolean,
    val voiceCtrl: Int,
    val orderTime: Int,
    val subDevices: Map<String, MIoTDeviceInfo> = LinkedHashMap(),
    val isSetPincode: Int = 0,
    val pincodeType: Int = 0,
    val homeId: String? = null,
    val homeName: String? = null,
    val roomId: String? = null,
    val roomName: String? = null,
    val rssi: Int? = null,
    val lanStatus: Boolean? = null,
    val localIp: String? = null,
    val ssid: String? = null,
    val bssid: String? = null,
    val icon: String? = null,
    val parentId: String? = null,
    val ownerId: String? = null,
    val ownerNickname: String? = null,
    val fwVersion: String? = null,
    val mcuVersion: String? = null,
    val platform: String? = null
)
