/*
 * Reads and writes rows of synced business tables by rowid and records each downloaded change.
 * getEntityDataAsJson reads one row into a map of column name to text. The insert, update and
 * delete methods write only the field names configured for the table in syncExtra. Each then
 * re-queries the rowid to confirm the result. On success each appends a DOWNLOAD
 * DataChangeEventInner to CloudDataHelper.pendingSyncEvents. Failures throw DbSyncException,
 * except that a failed insert check returns -9999.
 */
package com.xiaomi.cloudkit.dbsync.helper

import android.content.ContentValues
import android.database.Cursor
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.CKUtil
import com.xiaomi.cloudkit.common.utils.ConfigUtil
import com.xiaomi.cloudkit.common.utils.errors.DbSyncException
import com.xiaomi.cloudkit.dbsync.DbSyncManager
import com.xiaomi.cloudkit.dbsync.protocol.DataChangeEventInner
import com.xiaomi.cloudkit.dbsync.protocol.DatabaseOpType
import com.xiaomi.cloudkit.dbsync.protocol.SyncDirection
import org.json.JSONObject
import org.sqlite.database.sqlite.SQLiteDatabase

object BusinessDataHelper {
    private const val TAG = "BusinessDataHelper"

    fun getEntityDataAsJson(
        db: SQLiteDatabase,
        entityName: String,
        rowId: Long,
        sourceFields: List<String>?
    ): Map<String, String>? {
        // 查询实体数据
        var jsonObject = JSONObject()

        // A non-empty skip condition is added as NOT (...), so a row matching it reads as missing
        // and null is returned, the same as when rowId has no row.
        var extraCondition = DbSyncManager.getSkipConditionStr(entityName)
        var selection : String? = if (extraCondition!=null && extraCondition.isNotEmpty()){
            "rowId = ? AND NOT ($extraCondition)"
        }else{
            "rowId = ?"
        }
        // A null sourceFields passes null columns, which selects every column of the table.
        val cursor = db.query(
            entityName,
            sourceFields?.toTypedArray<String>(),
            selection,
            arrayOf(rowId.toString()),
            null, null, null
        )

        cursor.use {
            if (!it.moveToFirst()) {
                return null
            }
            // 将查询结果转换为JSON格式
            for (i in 0 until it.columnCount) {
                val columnName = it.getColumnName(i)
                val columnType = it.getType(i)

                val value: Any? = when (columnType) {
                    Cursor.FIELD_TYPE_NULL -> null
                    Cursor.FIELD_TYPE_STRING -> it.getString(i)
                    Cursor.FIELD_TYPE_INTEGER -> it.getLong(i)
                    Cursor.FIELD_TYPE_FLOAT -> it.getDouble(i)
                    // Blob values are not synced (see BLOB_TYPE_NOT_SUPPORTED); left out like NULL.
                    Cursor.FIELD_TYPE_BLOB -> null
                    else -> null
                }

                // JSONObject.put with a null value removes the key, so NULL and BLOB columns are
                // absent from the returned map rather than mapped to an empty string.
                jsonObject.put(columnName, value)

            }
        }

        // Every value becomes text through toString, so an INTEGER 42 gives "42" and a REAL 1.5
        // gives "1.5"; callers get no type information.
        val targetDataMap: Map<String, String> = jsonObject.keys().asSequence().associateWith { key ->
            jsonObject.get(key).toString()
        }

        return targetDataMap
    }



    /**
     * Inserts one downloaded row and returns its rowid. Only names both in the configured field
     * list and in targetFields are written, as strings; other keys in targetFields are dropped.
     */
    @Throws(DbSyncException::class)
    fun insertBusinessRecord(
        db: SQLiteDatabase,
        tableName: String,
        targetFields: Map<String, String>?,
        syncExtra: String
    ): Long {

        // 获取表字段列表
        var tableFieldList: Iterable<String>? = ConfigUtil.getFieldNames(syncExtra, tableName)

        // 构建插入目标数据的ContentValues
        val insertValues = ContentValues().apply {
            // A null field list or null targetFields leaves insertValues empty, which takes the
            // DEFAULT VALUES branch below.
            tableFieldList?.forEach { tableField ->
                targetFields?.get(tableField)?.let { value ->
                    put(tableField, value)
                }
            }
        }

        // 执行插入操作
        var newRowId: Long = if (insertValues.size() > 0) {
            db.insertOrThrow(
                tableName, null,
                insertValues
            )
        } else {
            // 如果没有字段需要insert, 就使用默认插入
            db.execSQL("INSERT INTO ${tableName} DEFAULT VALUES")
            // execSQL returns no id, so last_insert_rowid() is read right after it on the same
            // database; an empty result gives -1.
            db.rawQuery("SELECT last_insert_rowid()", null).use {
                if (it.moveToFirst()) it.getLong(0) else -1L
            }
        }
        CKLogger.d("DB_SYNC_$TAG", "Inserted business record, tableName: ${tableName}, rowId: ${newRowId}")

        // A -1 from either branch is turned into an exception before any verification or event is
        // produced.
        if (newRowId == -1L) {
            throw DbSyncException("insert business record failed")
        }

        // 验证插入的数据是否存在
        val recordExists = try {
            db.rawQuery(
                "SELECT 1 FROM ${tableName} WHERE rowid = ?",
                arrayOf(newRowId.toString())
            ).use { cursor ->
                cursor.moveToFirst()
            }
        } catch (e: Exception) {
            CKLogger.e("DB_SYNC_$TAG", "Exception during verify rowId: ${e.message}")
            // Verification problems return -9999 instead of throwing, so callers must treat that
            // value as a failure as well; no sync event is queued on this path.
            return -9999
        }
        if (!recordExists) {
            CKLogger.e(
                "DB_SYNC_$TAG",
                "ERROR: Inserted business record not found! tableName: ${tableName}, rowId: ${newRowId}"
            )
            return -9999
        }
        CKLogger.d(
            "DB_SYNC_$TAG",
            "Verified inserted business record exists. tableName: ${tableName}, rowId: ${newRowId}"
        )

        // 检查changeRecord表
        val changeRecord = ChangeDataHelper.getChangeRecord(db, newRowId)

        // A change record already bound to this rowid gets a fresh entityPk
        if (changeRecord != null) {
            var uniqueID = CKUtil.generateUniqueID()
            CKLogger.e(
                "DB_SYNC_$TAG",
                "record rowid already exists in changeRecord! tableName: ${tableName}, rowId: ${newRowId} changeRecord: ${changeRecord}"
            )
            // Only entityPk is replaced; the existing change record keeps its rowid and is passed
            // back to updateChangeRecord.
            changeRecord.entityPk = uniqueID
            ChangeDataHelper.updateChangeRecord(db, changeRecord)
        }

        var dataChangeEvent0 = DataChangeEventInner(
            SyncDirection.DOWNLOAD,
            db.path,
            tableName,
            newRowId,
            DatabaseOpType.INSERT,
        )
        // The event is added only after the row is confirmed present, so a failed insert leaves
        // pendingSyncEvents unchanged.
        CloudDataHelper.pendingSyncEvents.add(dataChangeEvent0)
        return newRowId
    }

    /**
     * Overwrites the configured fields of one row; columns missing from targetFields keep their
     * stored values. Throws when no row matched or the row cannot be found afterwards.
     */
    @Throws(DbSyncException::class)
    fun updateBusinessRecord(
        db: SQLiteDatabase,
        tableName: String,
        rowId: Long,
        targetFields: Map<String, String>?,
        syncExtra: String
    ) {

        var tableFieldList: Iterable<String>? = ConfigUtil.getFieldNames(syncExtra, tableName)
        val values = ContentValues().apply {
            tableFieldList?.forEach { tableField ->
                targetFields?.get(tableField)?.let { value ->
                    put(tableField, value)
                }
            }
        }

        CKLogger.d("DB_SYNC_$TAG", "Updated business record, tableName: ${tableName}, rowId: ${rowId}")
        // With no fields to set, the update is skipped; the existence check below still applies.
        val updatedRows = if (values.size() > 0) db.update(
            tableName, values, "rowId = ?",
            arrayOf(rowId.toString())
        ) else 1
        // When values was empty, updatedRows was set to 1 without touching the table, so a missing
        // row in that case is caught only by the existence query below.
        if (updatedRows == 0) {
            throw DbSyncException("update business record failed")
        }

        db.rawQuery(
            "SELECT 1 FROM ${tableName} WHERE rowid = ?",
            arrayOf(rowId.toString())
        ).use { cursor ->
            if (!cursor.moveToFirst()) {
                CKLogger.e(
                    "DB_SYNC_$TAG",
                    "ERROR: Updated business record not found! tableName: $tableName, rowId: $rowId"
                )
                throw DbSyncException("updated business record not found immediately after update")
            } else {
                CKLogger.d("DB_SYNC_$TAG", "Verified updated business record exists. tableName: $tableName, rowId: $rowId")
                // The UPDATE event is queued only after the row is confirmed present.
                var evnet0 = DataChangeEventInner(
                    SyncDirection.DOWNLOAD,
                    db.path,
                    tableName,
                    rowId,
                    DatabaseOpType.UPDATE,
                )
                CloudDataHelper.pendingSyncEvents.add(evnet0)
            }
        }
    }

    /**
     * Deletes one row by rowid, then confirms it is gone before queuing a DELETE event with the
     * same rowid.
     */
    @Throws(DbSyncException::class)
    fun deleteBusinessRecord(db: SQLiteDatabase, tableName: String, rowId: Long) {
        CKLogger.d("DB_SYNC_BusinessDataHelper", "Deleted business record, tableName: $tableName, rowId: $rowId")
        val deletedRows = db.delete(
            tableName,
            "rowId = ?",
            arrayOf(rowId.toString())
        )
        // A rowid that is already absent throws here, so deleting the same row twice fails on the
        // second call.
        if (deletedRows == 0) {
            throw DbSyncException("delete business record failed, no rows affected")
        }
        // Verify that the record was actually deleted
        db.rawQuery(
            "SELECT 1 FROM $tableName WHERE rowid = ?",
            arrayOf(rowId.toString())
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                CKLogger.e(
                    "DB_SYNC_$TAG",
                    "ERROR: Record not deleted! tableName: $tableName, rowId: $rowId"
                )
                // Reaching this means delete reported rows removed yet the rowid still answers; no
                // event is queued.
                throw DbSyncException("deleted business record still exists after delete")
            } else {
                CKLogger.d(
                    "DB_SYNC_$TAG",
                    "Verified deleted business record does not exist. tableName: $tableName, rowId: $rowId"
                )
                var evnet0 = DataChangeEventInner(
                    SyncDirection.DOWNLOAD,
                    db.path,
                    tableName,
                    rowId,
                    DatabaseOpType.DELETE,
                )
                CloudDataHelper.pendingSyncEvents.add(evnet0)
            }
        }
    }
}
