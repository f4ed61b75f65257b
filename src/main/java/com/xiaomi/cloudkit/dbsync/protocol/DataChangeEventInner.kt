/*
 * Names one changed row by database, table and row id, plus operation and sync direction.
 */
package com.xiaomi.cloudkit.dbsync.protocol

data class DataChangeEventInner(
    val syncDirection: SyncDirection,
    val databaseName: String,
    val tableName: String,
    val rowId: Long,
    val databaseOpType: DatabaseOpType
)
