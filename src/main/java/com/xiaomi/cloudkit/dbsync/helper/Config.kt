/*
 * Holds the trigger toggle, plus the names of the config table and the column that store it.
 */
package com.xiaomi.cloudkit.dbsync.helper

data class Config(
    val enableTrigger: Boolean = true
) {
    companion object {
        const val TABLE_NAME_CONFIG = "config_table"
        const val COLUMN_NAME_CONFIG = "enable_trigger"
        const val DEFAULT_COLUMN_TRIGGER = 1
    }
}
