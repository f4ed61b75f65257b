/*
 * One home's filter: a selection flag, chosen room ids, and device ids excluded whatever their
 * room.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeFilterEntry(
    val homeId: String,
    val homeName: String,
    val selected: Boolean = true,
    val selectedRoomIds: Set<String> = emptySet(),
    val excludedDids: Set<String> = emptySet(),
)
