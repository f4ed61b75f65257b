/*
 * Maps each sync direction to an integer code, and turns a code back into a direction.
 */
package com.xiaomi.cloudkit.dbsync.protocol

enum class SyncDirection(val value: Int) {

    UPLOAD(0),

    DOWNLOAD(1);

    companion object {
        fun fromValue(value: Int): SyncDirection {
            val converted = values().find {
                it.value == value
            }
            // An unknown code such as 5 yields UPLOAD instead of failing.
            return converted ?: UPLOAD
        }
    }
}
