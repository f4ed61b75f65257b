/*
 * Builds per-zone sync requests for upload and download, and applies the cloud's responses to
 * local SQLite databases. On upload, change records for each record type are gathered through
 * ChangeDataHelper and packed into ClientToCloudDataRequest batches limited by JSON byte size and
 * record count. The upload response then reconciles change rows by update time. On download, each
 * incoming record is inserted, updated, deleted or passed to ConflictHelper inside a transaction
 * with triggers and the SQL hook switched off. Both response paths store the zone's new sync
 * token, turn the shared pending-event queue into one event per database path, and pass each event
 * to every DbSyncManager subscriber.
 */
package com.xiaomi.cloudkit.dbsync.helper

import android.database.Cursor
import android.os.Process

import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.common.Event
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.ConfigUtil
import com.xiaomi.cloudkit.common.utils.errors.CKInitException
import com.xiaomi.cloudkit.common.utils.errors.DbSyncException
import com.xiaomi.cloudkit.common.utils.errors.ErrorCodes
import com.xiaomi.cloudkit.dbsync.DbSyncManager
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataRequest
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataResponse
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataRequest
import com.xiaomi.cloudkit.dbsync.protocol.CloudToClientDataResponse
import com.xiaomi.cloudkit.dbsync.protocol.DataChangeEventInner
import com.xiaomi.cloudkit.dbsync.protocol.DataChangeRecord
import com.xiaomi.cloudkit.dbsync.protocol.DatabaseDataChangeEvent
import com.xiaomi.cloudkit.dbsync.protocol.DatabaseOpType
import com.xiaomi.cloudkit.dbsync.protocol.Record
import com.xiaomi.cloudkit.dbsync.protocol.SyncDirection
import com.xiaomi.cloudkit.dbsync.protocol.log

import java.util.concurrent.ConcurrentLinkedQueue

import org.sqlite.database.sqlite.SQLiteConstraintException
import org.sqlite.database.sqlite.SQLiteDatabase

import com.google.gson.Gson

object CloudDataHelper {
    private const val TAG = "CloudDataHelper"

    /**
     * Cleared before each download response is applied and read afterwards to build notifications;
     * this object itself only clears and reads it.
     */
    val pendingSyncEvents = ConcurrentLinkedQueue<DataChangeEventInner>()
    /**
     * Filled by processRecordETag for each change row whose update time matches, and cleared at
     * the start of each upload response.
     */
    val pendingSubmitEvents = ConcurrentLinkedQueue<DataChangeEventInner>()
    // ========================= Public Entry =========================

    /**
     * Builds the client-to-cloud upload requests from the local change records.
     */
    fun handleClientToCloudDataRequest(
        pkgName: String,
        syncExtraList: List<String>,
    ): MutableList<ClientToCloudDataRequest> {
        // Collects requests from all zones; the method returns it early once totalSize passes
        // 110000 bytes.
        val allRequests = mutableListOf<ClientToCloudDataRequest>()
        // Running sum of the JSON byte sizes of the requests built at the end of each zone.
        var totalSize = 0
        CKLogger.d(TAG, "start  handleClientToCloudDataRequest for ${syncExtraList}")

        for (syncExtra in syncExtraList) {
            // Zones not registered in DbSyncManager.syncExtraList are ignored, so the caller may
            // pass a larger list.
            if (!DbSyncManager.syncExtraList.contains(syncExtra)) continue

            val syncToken = SyncTokenHelper.getSyncToken(syncExtra)
            // A zone with no container configuration is skipped entirely, even though its token
            // has already been read.
            val container = ConfigUtil.getContainerBySyncExtra(syncExtra = syncExtra) ?: continue
            val allRecords = mutableListOf<Record>()
            var hasMoreRecords = false
            // Every record type appends to the same allRecords list; the loop stops at the first
            // type that reports more rows, so later types are not read in this call.
            for (recordType in container.recordType) {
                val helper = DbSyncManager.recordTypeToHelperMap[recordType.name]
                // Record types with no registered helper are skipped.
                val db = helper?.writableDatabase ?: continue

                val changeResult =
                    ChangeDataHelper.getChangeRecords(allRecords, syncExtra, db, recordType.name)
                if (changeResult.hasMore) {
                    hasMoreRecords = true
                    break
                }
            }
            if (allRecords.isNotEmpty()) {
                var currentRecord = mutableListOf<Record>()
                CKLogger.d(
                    TAG,
                    "allRecords length ${allRecords.size}  size ${getSizeInBytes(allRecords)}"
                )
                // When more rows remain, no splitting is done and the whole list becomes a single
                // request flagged hasMore.
                if (!hasMoreRecords) {
                    var currentBatchSize = 0
                    for (record in allRecords) {
                        // Size is the byte length of the record's Gson JSON. Example: with
                        // 40000-byte records, the first two sum to 80000; the third would make
                        // 120000, which is over 109000, so the first two are sent as one request
                        // with hasMore true.
                        val size = getSizeInBytes(record)
                        // Once the byte or record limit is exceeded, the current batch is sent with moreComing set
                        if (currentBatchSize + size > 109000 || currentRecord.size > 200) {
                            CKLogger.d(
                                TAG,
                                "currentBatchSize  size ${getSizeInBytes(currentBatchSize)}  currentRecord size ${currentRecord.size}"
                            )
                            val request = ClientToCloudDataRequest(
                                pkg = pkgName,
                                containerVersion = ConfigUtil.getSchemaVersionBySyncExtra(syncExtra).toString(),
                                zoneId = syncExtra,
                                syncToken = syncToken,
                                records = currentRecord,
                                hasMore = true,
                            )
                            allRequests.add(request)
                            currentRecord = mutableListOf()
                            CKLogger.d(TAG, "size limit batch size is ${getSizeInBytes(request)}")
                            break
                        }
                        currentBatchSize += size
                        currentRecord.add(record)
                    }
                } else {
                    // The request shares the allRecords list itself rather than a copy.
                    currentRecord = allRecords
                }
                if (currentRecord.isNotEmpty()) {
                    CKLogger.d(
                        TAG,
                        "size not limit batch size is ${getSizeInBytes(currentRecord)}"
                    )
                    // The last request of a zone carries hasMore false when all of that zone's
                    // change rows fit in this call.
                    val request = ClientToCloudDataRequest(
                        pkg = pkgName,
                        containerVersion = ConfigUtil.getSchemaVersionBySyncExtra(syncExtra).toString(),
                        zoneId = syncExtra,
                        syncToken = syncToken,
                        records = currentRecord,
                        hasMore = hasMoreRecords,
                    )
                    // Only requests built here count toward totalSize. A batch added in the limit
                    // branch above is not counted, and the request that crosses the limit is
                    // dropped along with all later zones, unless no request has been added yet.
                    totalSize += getSizeInBytes(request)
                    //总大小超过110000字节直接返回进行分批处理
                    if (totalSize > 110000 && allRequests.isNotEmpty()) {
                        return allRequests
                    }
                    allRequests.add(
                        request
                    )
                }
            }
        }
        CKLogger.d(
            TAG,
            "end  handleClientToCloudDataRequest size is ${getSizeInBytes(allRequests)}"
        )
        return allRequests
    }

    /**
     * Processes the response from the cloud and persists/applies changes to the local DB.
     */
    fun handleClientToCloudDataResponse(responses: List<ClientToCloudDataResponse>?): Int {
        // A null list does nothing and returns 0.
        responses?.forEach { response ->
            if (!DbSyncManager.syncExtraList.contains(response.zoneId)) return@forEach
            // Cleared per response, so each notification covers only the records of that
            // response's zone.
            pendingSubmitEvents.clear()
            // Grouping by helper gives one transaction per database; records whose type has no
            // helper fall under the null key and are skipped.
            response.records.groupBy {
                DbSyncManager.recordTypeToHelperMap[it.recordType]
            }.forEach { (helper, records) ->
                if (helper == null) return@forEach
                val db = helper.writableDatabase

                try {
                    // All ETag updates for one helper commit or roll back together.
                    db.beginTransaction()
                    records.forEach { processRecordETag(db, it) }
                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    CKLogger.e(
                        "DB_SYNC_${TAG}",
                        "handleClientToCloudDataResponse Error occurred when processing record: ${e.message}"
                    )
                    val errorCode = ErrorCodes.SQLITE_OP_ERROR
                    val errorMsg =
                        "handleClientToCloudDataResponse Error occurred when processing record: ${e.message}"
                    CKManager.sdkEventListener.onEvent(
                        Event.ErrorEvent(
                            errorCode.code,
                            errorMsg
                        )
                    )
                    // Returning here skips every later response, and this zone's sync token stays
                    // unchanged. Groups of the same response that were handled earlier have
                    // already committed. The finally block still ends the transaction.
                    return errorCode.code
                } finally {
                    db.endTransaction()
                }
            }
            // The token is saved only after every group of the zone has been written.
            SyncTokenHelper.setSyncToken(response.zoneId, response.syncToken)
            try {
                // A failing subscriber is only logged; it does not change the return value.
                notifyCloudDataChange(aggregatePendingEvents(pendingSubmitEvents))
                CKLogger.d("DB_SYNC_${TAG}", "handleClientToCloudDataResponse Processing ${response.zoneId} records db end")
            } catch (e: Exception) {
                CKLogger.e("DB_SYNC_${TAG}", "handleClientToCloudDataResponse Error occurred when notifying client data change: ${e.message}")
            }
        }
        // 0 means every registered response was applied.
        return 0
    }

    /**
     * 构造同步数据协议内容
     */
    fun handleCloudToClientDataRequest(
        pkgName: String,
        syncExtraList: List<String>,
    ): MutableList<CloudToClientDataRequest> {
        // Builds one download request per registered zone with its stored token; no size limit
        // applies because these requests carry no records.
        val allRequests = mutableListOf<CloudToClientDataRequest>()
        for (syncExtra in syncExtraList) {
            if (!DbSyncManager.syncExtraList.contains(syncExtra)) continue
            allRequests.add(
                CloudToClientDataRequest(
                    pkg = pkgName,
                    containerVersion = ConfigUtil.getSchemaVersionBySyncExtra(syncExtra).toString(),
                    zoneId = syncExtra,
                    syncToken = SyncTokenHelper.getSyncToken(syncExtra),
                )
            )
        }
        return allRequests
    }

    /**
     * Processes the response from the cloud and persists/applies changes to the local DB.
     */
    fun handleCloudToClientDataResponse(responses: List<CloudToClientDataResponse>?): Int {
        // A null list does nothing and returns 0.
        responses?.forEach { response ->
            if (!DbSyncManager.syncExtraList.contains(response.zoneId)) return@forEach
            // Cleared before the zone's records are applied, so notifications cover only this
            // response.
            pendingSyncEvents.clear()
            response.records.groupBy {
                DbSyncManager.recordTypeToHelperMap[it.recordType]
            }.forEach { (helper, records) ->
                if (helper == null) return@forEach

                // records[0] always exists because groupBy never produces an empty group.
                CKLogger.d("DB_SYNC_${TAG}", "Processing records db start size ${records.size}  ${records[0].recordType}  ${Process.myPid()}  thread: ${Thread.currentThread().id}")
                val db = helper.writableDatabase
                try {
                    // Every record of the group is applied in one transaction with triggers and
                    // the SQL hook off; any exception rolls the whole group back.
                    performDbTransactionWithoutSqlHook(db) {
                        records.forEach { processRecord(db, it, response.zoneId) }
                    }
                } catch (e: Exception) {
                    CKLogger.e(
                        "DB_SYNC_${TAG}",
                        "handleCloudToClientDataResponse Error occurred when processing record: ${e.message}"
                    )
                    val errorCode = ErrorCodes.SQLITE_OP_ERROR
                    val errorMsg =
                        "handleCloudToClientDataResponse Error occurred when processing record: ${e.message}"
                    CKManager.sdkEventListener.onEvent(
                        Event.ErrorEvent(
                            errorCode.code,
                            errorMsg
                        )
                    )
                    // Stops at the first failed group: later groups and responses are not applied,
                    // and this zone's token is not advanced.
                    return errorCode.code
                }
            }
            // Stored only after all groups of the zone succeeded.
            SyncTokenHelper.setSyncToken(response.zoneId, response.syncToken)
            try {
                notifyCloudDataChange(aggregatePendingEvents(pendingSyncEvents))
                CKLogger.d("DB_SYNC_${TAG}", "handleCloudToClientDataResponse Processing ${response.zoneId} records db end")
            } catch (e: Exception) {
                CKLogger.e("DB_SYNC_${TAG}", "handleCloudToClientDataResponse Error occurred when notifying cloud data change: ${e.message}")
            }
        }

        return 0
    }
    private fun aggregatePendingEvents(
        events: Collection<DataChangeEventInner>,
    ): List<DatabaseDataChangeEvent> {
        // LinkedHashMap keeps databases in first-seen order. Example: events for a.db, b.db, a.db
        // give two events, a.db with two changes and b.db with one.
        val grouped = LinkedHashMap<String, MutableList<DataChangeRecord>>()
        events.forEach { event ->
            grouped.getOrPut(event.databaseName) { mutableListOf() }
                .add(
                    DataChangeRecord(
                        syncDirection = event.syncDirection,
                        tableName = event.tableName,
                        rowId = event.rowId,
                        databaseOpType = event.databaseOpType,
                    )
                )
        }
        return grouped.map { (databaseName, changeRecords) ->
            DatabaseDataChangeEvent(databaseName = databaseName, dataChanges = changeRecords)
        }
    }
    /**
     * Measures the UTF-8 byte length of the value's Gson JSON; a new Gson instance is created on
     * every call.
     */
    private fun <T> getSizeInBytes(record: T): Int =
        Gson().toJson(record).toByteArray().size

    // ========================= Response Processing =========================

    private fun processRecordETag(db: SQLiteDatabase, record: Record) {
        CKLogger.d(
            "${TAG}",
            "submit response start processRecordETag for record: ${record.log()} "
        )
        val updateTime = record.updateTime
        val recordID = record.recordID
        // Walks every change_table row with this cloud_id, not just the first one.
        queryChangeTable(db, recordID) {
            if (it.moveToFirst()) {
                do {
                    val columnUpdateTime =
                        it.getLong(it.getColumnIndexOrThrow("update_time"))
                    // Only rows whose update_time equals the time echoed back by the cloud are
                    // touched; rows with another time, or a record with a null updateTime, are
                    // left as they are.
                    if (updateTime != null && updateTime == columnUpdateTime) {
                        val entityPk =
                            it.getLong(it.getColumnIndex("entity_pk"))
                        // entity_pk is the business row's rowid, which queryBusinessTable matches
                        // on.
                        queryBusinessTable(
                            db,
                            record.recordType,
                            entityPk
                        ) { cursor ->
                            val isBusinessRecordExist = cursor.moveToFirst()
                            cursor.close()
                            // A missing business row means its change row is deleted; otherwise
                            // the change row is updated from the cloud's record.
                            if (!isBusinessRecordExist) {
                                ChangeDataHelper.deleteChangeRecord(db, recordID)
                            } else {
                                ChangeDataHelper.updateChangeRecord(
                                    db,
                                    record,
                                )
                            }
                            // An unknown recordChangeType is reported as INSERT.
                            val opType = DatabaseOpType.fromValue(record.recordChangeType)
                                ?: DatabaseOpType.INSERT
                            // The database path is used as the grouping key in
                            // aggregatePendingEvents.
                            val pendingEvent = DataChangeEventInner(
                                syncDirection = SyncDirection.UPLOAD,
                                databaseName = db.path,
                                tableName = record.recordType,
                                rowId = entityPk,
                                databaseOpType = opType,
                            )
                            pendingSubmitEvents.add(pendingEvent)
                        }
                    }
                } while (it.moveToNext())
            }
            it.close()
        }
    }
    /**
     * Change type 0 means add or update and 2 means delete; any other value is only logged, so the
     * surrounding transaction goes on with the next record.
     */
    internal fun processRecord(db: SQLiteDatabase, record: Record, zoneId: String) {
        CKLogger.d("DB_SYNC_${TAG}", "sync response Processing record: ${record.log()}")
        when (record.recordChangeType) {
            0 -> handleAddOrUpdate(db, record, zoneId)
            2 -> handleDelete(db, record, zoneId)
            else -> CKLogger.e("DB_SYNC_${TAG}", "processRecord error recordChangeType: ${record.recordChangeType}")
        }
    }

    /**
     * Applies an added or updated cloud record to the business table and the change table of the
     * same database.
     */
    private fun handleAddOrUpdate(db: SQLiteDatabase, record: Record, zoneId: String) {
        val local = ChangeDataHelper.getChangeRecord(db, record.recordID)
        CKLogger.d("DB_SYNC_${TAG}", "Find changeRecord: $local")
        // No change row for this cloud ID means the record is new on this device.
        if (local == null) {
            try {
                val businessRow = BusinessDataHelper.insertBusinessRecord(db, record.recordType, record.contentJson, zoneId)
                // A change row is created only when the insert returned a positive row id, which
                // links the two tables.
                if(businessRow > 0) {
                    ChangeDataHelper.insertChangeRecord(
                        db,
                        record,
                        businessRow,
                        zoneId
                    )
                }
            } catch (e : SQLiteConstraintException) {
                // On a unique-constraint clash the business row is not written; a conflict change
                // row is recorded instead and the exception is swallowed, so the rest of the batch
                // continues.
                ChangeDataHelper.insertChangeRecordForUniqueKeyConflict(
                    db,
                    record,
                    zoneId,
                )
                CKLogger.e("DB_SYNC_${TAG}", "SQLiteConstraintException: $e")
            } catch (e : Exception) {
                // Any other failure propagates and rolls back the whole helper group.
                throw e
            }
        } else {
            if (local.entityName != record.recordType) {
                // A change row whose entity name differs from the record type aborts the group's
                // transaction.
                throw DbSyncException("handleAddOrUpdate changeRecord.entityName: ${local.entityName} != record.recordType: ${record.recordType}")

            }
            // A conflict arises only when the local row is dirty and its tag differs. Example:
            // dirty 1 with tag A against cloud tag B goes to ConflictHelper; with dirty 0, the
            // cloud content overwrites the local row.
            if (local.dirty == 1 && local.recordChangeTag != record.recordChangeTag) {
                ConflictHelper.resolveConflict(
                    db,
                    record,
                    local,
                    isRecordDeleted = false,
                    zoneId
                )
            } else {
                BusinessDataHelper.updateBusinessRecord(db, record.recordType, local.entityPk, record.contentJson, zoneId)
                ChangeDataHelper.updateChangeRecord(db, record)
            }
        }
    }

    /**
     * Applies a cloud deletion to the local business row and change row for the record's cloud ID.
     */
    private fun handleDelete(db: SQLiteDatabase, record: Record, zoneId: String) {
        val local = ChangeDataHelper.getChangeRecord(db, record.recordID)
        if (local != null) {
            CKLogger.d("DB_SYNC_${TAG}", "Record is deleted: ${record.recordID} dirty is ${local.dirty}  opType is ${local.entityOpType}    changeTag is ${local.recordChangeTag}   recordTag is ${record.recordChangeTag}")
            if (local.entityName != record.recordType) {
                throw DbSyncException("handleDelete changeRecord.entityName: ${local.entityName} " +
                        "!= record.recordType: ${record.recordType}")
            }
            // A dirty row with a different tag is sent to conflict resolution, unless its
            // entityOpType is 2, the value processRecord treats as a delete.
            if ((local.dirty == 1 && local.recordChangeTag != record.recordChangeTag) && local.entityOpType != 2) {
                ConflictHelper.resolveConflict(db, record, local, isRecordDeleted = true, syncExtra = zoneId)
            } else {
                // The business row is removed only when the local op type is not 2; the change row
                // is always removed.
                if (local.entityOpType != 2) {
                    BusinessDataHelper.deleteBusinessRecord(db, record.recordType, local.entityPk)
                }
                ChangeDataHelper.deleteChangeRecord(db, record.recordID)
            }
        } else {
            // With no local change row, nothing is deleted and the record is only logged.
            CKLogger.e("DB_SYNC_${TAG}", "cloud ${record.recordID} come but changeRecord is null")
        }
    }

    // ========================= Cloud Sync Notify =========================

    private fun notifyCloudDataChange(events: List<DatabaseDataChangeEvent>) {
        // Each event goes to each subscriber in turn; an exception stops the remaining calls and
        // reaches the caller's catch.
        events.forEach { event ->
            DbSyncManager.subscribers.forEach { it.onCloudDataChanged(event) }
        }
    }

    /**
     * Queries the business table for a row by its row ID.
     *
     * @param db       The SQLite database instance.
     * @param tableName The name of the business table.
     * @param rowId    The row ID of the business record.
     * @param block    Operation to handle the query result.
     */
    internal fun queryBusinessTable(
        db: SQLiteDatabase,
        tableName: String,
        rowId: Long,
        block: (Cursor) -> Unit,
    ) {
        // use closes the cursor after block returns or throws.
        db.query(
            tableName, // Table name
            null, // Columns to return (null means all columns)
            "rowId = ?", // WHERE clause
            arrayOf(rowId.toString()), // WHERE arguments
            null, // Group by
            null, // Having
            null, // Order by
        ).use(block)
    }

    /**
     * Queries the change table for a change record associated with the given cloud ID.
     *
     * @param db      The SQLite database instance.
     * @param cloudId The cloud ID of the record to query.
     * @param block   Operation to handle the query result.
     */
    private fun queryChangeTable(
        db: SQLiteDatabase,
        cloudId: String,
        block: (Cursor) -> Unit,
    ) {
        // Matches every change row with this cloud_id; use closes the cursor afterwards.
        db.query(
            "change_table", // Table name
            null, // Columns to return (null means all columns)
            "cloud_id = ?", // WHERE clause
            arrayOf(cloudId), // WHERE arguments
            null, // Group by
            null, // Having
            null, // Order by
        ).use(block)
    }


    @Synchronized
    private fun performDbTransactionWithoutSqlHook(
        db: SQLiteDatabase,
        block: () -> Unit,
    ) {
        CKLogger.d(TAG, "Starting database transaction (SQL Hook disabled)...")

        try {
            // The hook and the triggers are switched off only after the transaction has begun, so
            // the block's writes run with both disabled.
            db.beginTransaction()
            db.enableSqlHook(false)
            ConfigDataHelper.disableTrigger(db)

            block()

            // Switched back on before the transaction is marked successful; the finally block
            // switches them on again, so on success this happens twice.
            ConfigDataHelper.enableTrigger(db) // ✅ 成功路径也要恢复
            db.enableSqlHook(true)

            db.setTransactionSuccessful()
            CKLogger.d(TAG, "Transaction marked as successful.")
        } catch (e: Exception) {
            CKLogger.e(TAG, "❌ Error during database transaction, rolling back.", e)
            // The exception is rethrown after logging; the finally block still restores state and
            // rolls back.
            throw e
        } finally {
            // A failure while re-enabling is only logged, so endTransaction still runs.
            try {
                ConfigDataHelper.enableTrigger(db) // ✅ 出错时也确保恢复
                db.enableSqlHook(true)
            } catch (e: Exception) {
                CKLogger.e(TAG, "⚠️ Failed to re-enable trigger or SQL hook in finally", e)
            }

            try {
                // Commits if setTransactionSuccessful was reached, otherwise rolls back; a failure
                // here is logged and not rethrown.
                db.endTransaction()
                CKLogger.d(TAG, "Transaction ended (commit or rollback depending on success flag).")
            } catch (e: Exception) {
                CKLogger.e(TAG, "⚠️ Exception during endTransaction", e)
            }
        }
    }
    /**
     * Removes, for one record type, every business row whose change row is not dirty, along with
     * those change rows, in one transaction; dirty rows stay.
     */
    fun deleteSyncedBusinessRecords(db: SQLiteDatabase, recordTypeName: String) {
        try {
            // 删除 business 表中的对应记录
            performDbTransactionWithoutSqlHook(db) {
                // The table name is quoted as an identifier, the entity name is bound as an argument
                val quotedTableName = recordTypeName.replace("\"", "\"\"")
                val deleteBusinessRecordQuery = """
            DELETE FROM "$quotedTableName" 
            WHERE rowId IN (
                SELECT entity_pk 
                FROM change_table 
                WHERE dirty = 0 
                AND entity_name = ?
            );
        """
                // The business rows go first because their subquery reads change_table; deleting
                // the change rows first would leave no entity_pk to match.
                db.execSQL(deleteBusinessRecordQuery, arrayOf<Any>(recordTypeName))
                CKLogger.d(TAG, "ckaccountChange deleteBusinessRecordQuery done: $recordTypeName")
                // 删除 change_table 中 dirty = 0 的记录
                val deleteChangeRecordQuery = """
            DELETE FROM change_table 
            WHERE dirty = 0 
            AND entity_name = ?;
        """
                // Deletes the same non-dirty change rows whose entity_pk values the previous
                // statement used.
                db.execSQL(deleteChangeRecordQuery, arrayOf<Any>(recordTypeName))
                CKLogger.d(TAG, "ckaccountChange deleteChangeRecordQuery done: $recordTypeName")
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "Error deleting records: ${e.message}")
            // Any failure, already rolled back by the transaction helper, is rethrown as
            // CKInitException with DELETE_SYNCED_RECORDS_ERROR.
            throw CKInitException(
                ErrorCodes.DELETE_SYNCED_RECORDS_ERROR,
                "Error deleting records: ${e.message}"
            )
        }
    }


}
