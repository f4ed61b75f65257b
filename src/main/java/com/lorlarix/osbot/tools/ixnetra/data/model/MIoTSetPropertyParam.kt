package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Mi IoT set property param.
 */
@Serializable
data class MIoTSetPropertyParam(
    val did: String,
    val siid: Int,
    val piid: Int,
    val value: JsonElement? = null
)
