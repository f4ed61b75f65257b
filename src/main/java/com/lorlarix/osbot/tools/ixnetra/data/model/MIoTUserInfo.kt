/*
 * Holds serializable user account details; its toString mirrors the data-class default format,
 * listing all four fields.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MIoTUserInfo(
    val unionId: String,
    val nickname: String,
    val icon: String,
    val uid: String
) {
    override fun toString(): String {
        return "MIoTUserInfo(unionId=$unionId, nickname=$nickname, icon=$icon, uid=$uid)"
    }
}
