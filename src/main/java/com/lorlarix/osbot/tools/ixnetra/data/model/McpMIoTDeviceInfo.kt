/*
 * Holds serializable device details: identifier, name, online flag and home info as a string, with
 * a default-style toString.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
data class McpMIoTDeviceInfo(
    val did: String,
    val name: String,
    val online: Boolean,
    val homeInfo: String
) {
    override fun toString(): String {
        return "McpMIoTDeviceInfo(did=$did, name=$name, online=$online, homeInfo=$homeInfo)"
    }
}
