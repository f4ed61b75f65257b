/*
 * One row of the change table as a Kotlin value. The companion's table and column names are what
 * ChangeDataHelper uses to build its SQL. fromCursor maps the cursor's current row into this type.
 */
package com.xiaomi.cloudkit.dbsync.helper

import android.database.Cursor

/**
 * The var fields can be changed on a loaded record before updateChangeRecord(ChangeRecord) writes
 * them back by cloud id.
 */
data class ChangeRecord(
    val entityName: String,
    var entityPk: Long,
    val cloudId: String,
    var entityOpType: Int,
    var dirty: Int = 0,
    var recordChangeTag: String? = null,
    val updateTime: Long,
    val transactionId: String? = null,
    val inTransaction: Int = 0,
    val syncExtra: String? = null,
) {
    companion object {
        const val CHANGE_TABLE_NAME = "change_table"
        const val COLUMN_ENTITY_NAME = "entity_name"
        const val COLUMN_ENTITY_PK = "entity_pk"
        const val COLUMN_CLOUD_ID = "cloud_id"
        const val COLUMN_ENTITY_OP_TYPE = "entity_op_type"
        const val COLUMN_DIRTY = "dirty"
        const val COLUMN_RECORD_CHANGE_TAG = "record_change_tag"
        const val COLUMN_UPDATE_TIME = "update_time"
        const val COLUMN_IN_TRANSACTION = "in_transaction"
        /**
         * The syncExtra property maps to the column named "zone_id".
         */
        const val COLUMN_SYNC_EXTRA = "zone_id"
        const val COLUMN_TRANSACTION_ID = "transaction_id"

        /**
         * Reads only the row the cursor already points at, so the caller must position it first,
         * for example with moveToFirst. The cursor is neither advanced nor closed here. A missing
         * column throws through getColumnIndexOrThrow.
         */
        fun fromCursor(cursor: Cursor): ChangeRecord {
            return ChangeRecord(
                entityName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ENTITY_NAME)),
                entityPk = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ENTITY_PK)),
                cloudId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CLOUD_ID)),
                entityOpType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ENTITY_OP_TYPE)),
                dirty = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DIRTY)),
                recordChangeTag = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RECORD_CHANGE_TAG)),
                updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UPDATE_TIME)),
                transactionId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TRANSACTION_ID)),
                inTransaction = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IN_TRANSACTION)),
                syncExtra = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SYNC_EXTRA))
            )
        }
    }
}
