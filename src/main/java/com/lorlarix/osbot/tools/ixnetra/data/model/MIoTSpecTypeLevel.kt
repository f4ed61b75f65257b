package com.lorlarix.osbot.tools.ixnetra.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class MIoTSpecTypeLevel(
    /**
     * The stored value is independent of the ordinal, so reordering the constants does not change
     * it.
     */
    val value: Int
) {
    UNKNOWN(0),
    OPTIONAL(1),
    REQUIRED(2),
    CUSTOM(3);

    companion object {
        /** The first entry with [value]; an unmatched value gives UNKNOWN. */
        fun fromValue(value: Int): MIoTSpecTypeLevel = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
