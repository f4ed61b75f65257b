/*
 * Holds a serializable area identifier and name; toString matches the data-class default format.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
data class McpMIoTAreaInfo(
    val areaId: String,
    val areaName: String
) {
    override fun toString(): String {
        return "McpMIoTAreaInfo(areaId=$areaId, areaName=$areaName)"
    }
}
