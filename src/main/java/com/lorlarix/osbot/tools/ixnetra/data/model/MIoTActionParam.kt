/*
 * Serializable parameters holding a device id, two integer ids and raw JSON input values, empty by
 * default.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class MIoTActionParam(
    val did: String,
    val siid: Int,
    val aiid: Int,
    val `in`: List<JsonElement> = emptyList(),
)
