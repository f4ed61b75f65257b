/*
 * Keeps the change table, whose rows mark local entity changes that still need syncing, and turns
 * its dirty rows into upload batches. The insert methods write rows with a dirty flag and a cloud
 * id. getChangeRecords reads the dirty rows of one record type, loads each entity's current data
 * through BusinessDataHelper, and appends Records to a caller-owned list under size limits. The
 * update and delete methods find rows by cloud id, and most of them throw DbSyncException when no
 * row matches. The only state the methods share is the change table in the given database.
 */
package com.xiaomi.cloudkit.dbsync.helper

import android.content.ContentValues
import android.text.TextUtils


import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.common.Event
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.CKUtil
import com.xiaomi.cloudkit.common.utils.ConfigUtil
import com.xiaomi.cloudkit.common.utils.errors.DbSyncException
import com.xiaomi.cloudkit.common.utils.errors.ErrorCodes
import com.xiaomi.cloudkit.common.utils.protocol.ChangeRecordResult
import com.xiaomi.cloudkit.dbsync.protocol.DatabaseOpType
import com.xiaomi.cloudkit.dbsync.protocol.Record
import com.xiaomi.cloudkit.dbsync.protocol.log

import com.google.gson.Gson

import org.sqlite.database.sqlite.SQLiteDatabase

object ChangeDataHelper {
    private const val TAG = "ChangeTableDao"

    /**
     * Measures a value as the UTF-8 byte length of its Gson JSON form, so the size limits below
     * count serialized bytes and not field counts. For example, an empty list serializes to "[]"
     * and counts as 2 bytes.
     */
    private fun <T> getSizeInBytes(data: T): Int {
        val jsonSerializer = Gson()
        val jsonString = jsonSerializer.toJson(data)
        return jsonString.toByteArray(Charsets.UTF_8).size
    }

    /**
     * The inTransaction argument is stored in the dirty column, and the in-transaction column is
     * always written as false. A null updateTime is stored as 0. An empty cloudId falls back to
     * record.recordID, so callers can omit it when the record already carries its cloud id.
     */
    @Throws(DbSyncException::class)
    fun insertChangeRecord(
        database: SQLiteDatabase,
        record: Record,
        entityPk: Long,
        syncExtra: String,
        cloudId: String = "",
        inTransaction: Int = 0
    ) {
        CKLogger.d("DB_SYNC_" + TAG, "Inserting change record, rowId: $entityPk cloudId: $cloudId dirty: $inTransaction record: ${record.log()}")
        val values = ContentValues().apply {
            put(ChangeRecord.COLUMN_ENTITY_NAME, record.recordType)
            put(ChangeRecord.COLUMN_ENTITY_PK, entityPk)
            put(ChangeRecord.COLUMN_ENTITY_OP_TYPE, record.recordChangeType)
            put(ChangeRecord.COLUMN_DIRTY, inTransaction)
            put(ChangeRecord.COLUMN_UPDATE_TIME, record.updateTime ?: 0L)
            put(ChangeRecord.COLUMN_IN_TRANSACTION, false)
            put(ChangeRecord.COLUMN_SYNC_EXTRA, syncExtra)
            if (TextUtils.isEmpty(cloudId)) {
                put(ChangeRecord.COLUMN_CLOUD_ID, record.recordID)
            } else {
                put(ChangeRecord.COLUMN_CLOUD_ID, cloudId)
            }
            put(ChangeRecord.COLUMN_RECORD_CHANGE_TAG, record.recordChangeTag)
        }
        val result = database.insert(ChangeRecord.CHANGE_TABLE_NAME, null, values)
        CKLogger.d("DB_SYNC_" + TAG, "Inserted change record, record result: $result")
        // SQLiteDatabase.insert returns -1 on failure, and that value is turned into an exception
        // so the caller's transaction can abort.
        if (result == -1L) {
            throw DbSyncException("insert change record failed")
        }
    }

    /**
     * Writes a dirty row with op type 2, a generated entity pk and the current time. A failed
     * insert is only logged and does not throw, unlike insertChangeRecord.
     */
    fun insertChangeRecordForUniqueKeyConflict(
        db: SQLiteDatabase,
        record: Record,
        syncExtra: String
    ) {
        CKLogger.d("DB_SYNC_" + TAG, "Inserting change record for unique key conflict, record: ${record.log()}")
        val values = ContentValues().apply {
            put(ChangeRecord.COLUMN_ENTITY_NAME, record.recordType)
            put(ChangeRecord.COLUMN_ENTITY_PK, CKUtil.generateUniqueID())
            put(ChangeRecord.COLUMN_ENTITY_OP_TYPE, 2)
            put(ChangeRecord.COLUMN_DIRTY, 1)
            put(ChangeRecord.COLUMN_UPDATE_TIME, System.currentTimeMillis())
            put(ChangeRecord.COLUMN_IN_TRANSACTION, false)
            put(ChangeRecord.COLUMN_SYNC_EXTRA, syncExtra)
            put(ChangeRecord.COLUMN_CLOUD_ID, record.recordID)
            put(ChangeRecord.COLUMN_RECORD_CHANGE_TAG, record.recordChangeTag)
        }
        val result = db.insert(ChangeRecord.CHANGE_TABLE_NAME, null, values)
        if (result < 0) {
            CKLogger.e("DB_SYNC_" + TAG, "insertChangeRecordForUniqueKeyConflict failed: ${record.log()}")
        }
    }

    /**
     * Deletes every row with this cloud id and throws only when none matched.
     */
    fun deleteChangeRecord(database: SQLiteDatabase, recordID: String) {
        val result = database.delete(ChangeRecord.CHANGE_TABLE_NAME, "${ChangeRecord.COLUMN_CLOUD_ID} = ?", arrayOf(recordID))
        if (result == 0) {
            throw DbSyncException("delete change record failed $recordID")
        }
    }

    /**
     * Returns the first row with this cloud id, or null when there is none.
     */
    fun getChangeRecord(database: SQLiteDatabase, recordID: String): ChangeRecord? {
        val query = "SELECT * FROM ${ChangeRecord.CHANGE_TABLE_NAME} WHERE ${ChangeRecord.COLUMN_CLOUD_ID} = ?"
        val cursor = database.rawQuery(query, arrayOf(recordID))
        val record = if (cursor.moveToFirst()) ChangeRecord.fromCursor(cursor) else null
        cursor.close()
        return record
    }

    /**
     * Finds a row by entity pk only when it is dirty and has op type 2, which is the shape that
     * insertChangeRecordForUniqueKeyConflict writes.
     */
    fun getChangeRecord(database: SQLiteDatabase, entityPk: Long): ChangeRecord? {
        val query = """
            SELECT * FROM ${ChangeRecord.CHANGE_TABLE_NAME}
            WHERE ${ChangeRecord.COLUMN_ENTITY_PK} = ?
              AND ${ChangeRecord.COLUMN_DIRTY} = 1
              AND ${ChangeRecord.COLUMN_ENTITY_OP_TYPE} = 2
        """.trimIndent()
        val cursor = database.rawQuery(query, arrayOf(entityPk.toString()))
        val record = if (cursor.moveToFirst()) ChangeRecord.fromCursor(cursor) else null
        cursor.close()
        return record
    }

    /**
     * Appends to allRecords in place and returns that same list, so calls made once per record
     * type share one batch and one size budget. The hasMore flag means rows were left unread
     * because a batch limit was reached.
     */
    fun getChangeRecords(
        allRecords: MutableList<Record>,
        syncExtra: String,
        db: SQLiteDatabase,
        recordType: String
    ): ChangeRecordResult {
        CKLogger.d(TAG, "start getChangeRecords for $recordType")
        val originalSize = allRecords.size
        val selection = "${ChangeRecord.COLUMN_DIRTY} = ? AND ${ChangeRecord.COLUMN_ENTITY_NAME} = ?"
        val selectionArgs = arrayOf("1", recordType)
        val tableDataFieldNames = ConfigUtil.getFieldNames(syncExtra, recordType)
        // The budget starts from the size of the records already in the list, so later calls count
        // earlier types. An empty list starts at 2 bytes.
        var currentBatchSize = getSizeInBytes(allRecords)
        var isHasMore = false

        db.query(ChangeRecord.CHANGE_TABLE_NAME, null, selection, selectionArgs, null, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val entityName = cursor.getString(cursor.getColumnIndex(ChangeRecord.COLUMN_ENTITY_NAME))
                val entityPk = cursor.getLong(cursor.getColumnIndex(ChangeRecord.COLUMN_ENTITY_PK))
                val cloudId = cursor.getString(cursor.getColumnIndex(ChangeRecord.COLUMN_CLOUD_ID))
                val entityOpType = cursor.getInt(cursor.getColumnIndex(ChangeRecord.COLUMN_ENTITY_OP_TYPE))
                val dirty = cursor.getInt(cursor.getColumnIndexOrThrow(ChangeRecord.COLUMN_DIRTY))
                val recordChangeTag = cursor.getString(cursor.getColumnIndexOrThrow(ChangeRecord.COLUMN_RECORD_CHANGE_TAG))
                val updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(ChangeRecord.COLUMN_UPDATE_TIME))
                val transactionId = cursor.getString(cursor.getColumnIndex(ChangeRecord.COLUMN_TRANSACTION_ID))
                // Non-delete changes carry the entity's current data; skip the change if it can't be read
                val entityData = if (entityOpType == DatabaseOpType.DELETE.value) {
                    LinkedHashMap<String, String>()
                } else {
                    (BusinessDataHelper.getEntityDataAsJson(db, entityName, entityPk, tableDataFieldNames) ?: continue) as MutableMap<String, String>
                }
                val record = Record(entityName, cloudId, entityOpType, recordChangeTag, entityData, updateTime)
                val recordSize = getSizeInBytes(record)

                when {
                    // A record over 10240 bytes is reported through an error event and left out of
                    // the batch and of the byte total. Its row is not changed here.
                    recordSize > 10240 -> {
                        CKLogger.e(TAG, "Record size $recordSize exceeds MAX_SINGLE_ENTITY_SIZE 10240")
                        CKManager.sdkEventListener.onEvent(
                            Event.ErrorEvent(
                                ErrorCodes.RECORD_SIZE_LIMIT_EXCEEDED.code,
                                "Record size $recordSize exceeds MAX_SINGLE_ENTITY_SIZE 10240, skip sync."
                            )
                        )
                    }

                    else -> {
                        currentBatchSize += recordSize
                        // The record is counted before the check. For example, a total of 95000
                        // plus a record of 6000 gives 101000, which stops the loop without adding
                        // that record. The count test runs before the add, so the list can hold up
                        // to 201 records.
                        if (currentBatchSize > 100000 || allRecords.size > 200) {
                            CKLogger.w(TAG, "Batch size $currentBatchSize exceeds MAX_BATCH_SIZE 100000 or record size ${allRecords.size} exceeds 200")
                            isHasMore = true
                            break
                        }
                        // Rows with entity pk -1 are placed at the head of the list, ahead of
                        // everything gathered so far, including records from earlier calls.
                        if (entityPk == -1L) {
                            allRecords.add(0, record)
                        } else {
                            allRecords.add(record)
                        }
                    }
                }
            }
        }
        CKLogger.d(TAG, "end getChangeRecords for $recordType size ${allRecords.size - originalSize}")
        return ChangeRecordResult(allRecords, isHasMore)
    }

    /**
     * Marks the row clean by setting dirty to 0, and stores the record's op type, change tag and
     * update time (0 if null). It throws when no row has the record's id.
     */
    fun updateChangeRecord(database: SQLiteDatabase, record: Record) {
        val values = ContentValues().apply {
            put(ChangeRecord.COLUMN_ENTITY_OP_TYPE, record.recordChangeType)
            put(ChangeRecord.COLUMN_DIRTY, 0)
            put(ChangeRecord.COLUMN_UPDATE_TIME, record.updateTime ?: 0L)
            put(ChangeRecord.COLUMN_RECORD_CHANGE_TAG, record.recordChangeTag)
        }
        val result = database.update(ChangeRecord.CHANGE_TABLE_NAME, values, "${ChangeRecord.COLUMN_CLOUD_ID} = ?", arrayOf(record.recordID))
        if (result == 0) {
            throw DbSyncException("update change record failed ${record.recordID}")
        }
    }

    /**
     * Writes every listed ChangeRecord field back to the row with the same cloud id. The
     * transaction id and in-transaction flag are not written, so they keep their stored values.
     */
    @Throws(DbSyncException::class)
    fun updateChangeRecord(database: SQLiteDatabase, changeRecord: ChangeRecord) {
        val values = ContentValues().apply {
            put(ChangeRecord.COLUMN_ENTITY_NAME, changeRecord.entityName)
            put(ChangeRecord.COLUMN_ENTITY_PK, changeRecord.entityPk)
            put(ChangeRecord.COLUMN_CLOUD_ID, changeRecord.cloudId)
            put(ChangeRecord.COLUMN_ENTITY_OP_TYPE, changeRecord.entityOpType)
            put(ChangeRecord.COLUMN_DIRTY, changeRecord.dirty)
            put(ChangeRecord.COLUMN_RECORD_CHANGE_TAG, changeRecord.recordChangeTag)
            put(ChangeRecord.COLUMN_UPDATE_TIME, changeRecord.updateTime)
            put(ChangeRecord.COLUMN_SYNC_EXTRA, changeRecord.syncExtra)
        }
        val result = database.update(ChangeRecord.CHANGE_TABLE_NAME, values, "${ChangeRecord.COLUMN_CLOUD_ID} = ?", arrayOf(changeRecord.cloudId))
        if (result == 0) {
            throw DbSyncException("update change record failed ${changeRecord.cloudId}")
        }
    }
}
