/*
 * Maps database operations to fixed integer codes and back.
 */
package com.xiaomi.cloudkit.dbsync.protocol

enum class DatabaseOpType(val value: Int) {
    INSERT(0),
    UPDATE(1),
    DELETE(2);

    companion object {
        /**
         * Returns null for an unknown code such as 3; values() allocates a new array on each call.
         */
        fun fromValue(value: Int): DatabaseOpType? {
            return values().find { it.value == value }
        }
    }
}
