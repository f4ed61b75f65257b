/*
 * Serializable filter over home entries that decides which areas and devices pass; a device needs
 * a selected home, no exclusion of its id, then a matching room.
 */
package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceFilterConfig(
    val homes: List<HomeFilterEntry> = emptyList(),
    val updatedAt: Long = 0L,
) {
    fun isAreaAllowed(areaId: String): Boolean {
        val home = homes.find { it.homeId == areaId }
        if (home != null) return home.selected
        // With no entries nothing passes; otherwise an id that is not a home passes only as a
        // chosen room of a selected home.
        if (homes.isEmpty()) return false
        return homes.any { h -> h.selected && areaId in h.selectedRoomIds }
    }

    fun isDeviceAllowed(did: String, homeId: String?, roomId: String?): Boolean {
        if (homeId == null) return false
        val home = homes.find { it.homeId == homeId } ?: return false
        if (!home.selected) return false
        if (did in home.excludedDids) return false
        // A room id equal to the home id stands for the whole home and passes without room
        // selection.
        if (homeId == roomId) return true
        return roomId in home.selectedRoomIds
    }
}
