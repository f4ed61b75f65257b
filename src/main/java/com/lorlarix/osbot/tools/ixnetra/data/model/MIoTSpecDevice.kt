package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

/**
 * Mi IoT spec device.
 */
@Serializable
data class MIoTSpecDevice(
    val urn: String,
    val name: String,
    val description: String,
    val descriptionTrans: String = "",
    val services: List<MIoTSpecService> = emptyList()
)
