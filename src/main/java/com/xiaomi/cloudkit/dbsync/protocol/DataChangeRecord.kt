/*
 * Same fields as DataChangeEventInner minus the database name, which DatabaseDataChangeEvent holds
 * once.
 */
package com.xiaomi.cloudkit.dbsync.protocol

data class DataChangeRecord(
    val syncDirection: SyncDirection,
    val tableName: String,
    val rowId: Long,
    val databaseOpType: DatabaseOpType
)
