/*
 * Groups one database's row changes, so each DataChangeRecord leaves out the database name.
 */
package com.xiaomi.cloudkit.dbsync.protocol

data class DatabaseDataChangeEvent(
    val databaseName: String,
    val dataChanges: List<DataChangeRecord>
)
