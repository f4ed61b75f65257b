/*
 * Holds one serializable value-list entry whose value stays raw JSON, so numbers, strings or
 * booleans all decode.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class MIoTSpecValueListItem(
    val name: String,
    val value: JsonElement,
    val description: String
) {
    override fun toString(): String {
        return "$name: $value - $description"
    }
}
