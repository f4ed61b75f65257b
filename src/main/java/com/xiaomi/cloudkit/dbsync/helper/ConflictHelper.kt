/*
 * Settles a sync conflict between a cloud record and the local change-tracking row for the same
 * entity, writing the result into both the business table and the change table. resolveConflict
 * picks a strategy, always local-first for the key-value database file and otherwise the
 * manager-wide setting, then branches on whether each side deleted the entity. Each branch that
 * keeps a change row also copies the cloud change tag into it. No transaction is opened here, so
 * the several writes in one branch rely on the caller for atomicity.
 */
package com.xiaomi.cloudkit.dbsync.helper

import android.content.ContentValues

import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.CKUtil
import com.xiaomi.cloudkit.common.utils.DBConflictStrategy
import com.xiaomi.cloudkit.common.utils.errors.DbSyncException
import com.xiaomi.cloudkit.dbsync.DbSyncManager
import com.xiaomi.cloudkit.dbsync.protocol.DatabaseOpType
import com.xiaomi.cloudkit.dbsync.protocol.Record
import com.xiaomi.cloudkit.dbsync.utils.CloudIDGenerator

import org.sqlite.database.sqlite.SQLiteDatabase

object ConflictHelper {

    const val TAG = "ConflictHelper"

    /**
     * Converts every entry with getAsString so numeric or boolean cloud values reach
     * insertBusinessRecord as their string form, e.g. 5 becomes "5".
     */
    private fun contentValuesToMap(values: ContentValues): Map<String, String> {
        val map = mutableMapOf<String, String>()
        for (key in values.keySet()) {
            val value = values.getAsString(key)
            map[key] = value
        }
        return map
    }

    /**
     * Only the file name after the last slash is compared with "xiaomi_cloudkit_kv_" plus the
     * package name plus ".db". A null path yields null and so false. A path with no slash is
     * compared whole, because lastIndexOf gives -1 and the substring starts at 0.
     */
    private fun isKvDatabase(db: SQLiteDatabase): Boolean {
        val kvDbFileName = "xiaomi_cloudkit_kv_" + CKManager.getApplicationContext().packageName + ".db"
        val realDbFileName = db.path?.substring(db.path!!.lastIndexOf("/") + 1)
        return realDbFileName == kvDbFileName
    }

    /**
     * Conflict resolution mechanism
     */
    @Throws(DbSyncException::class)
    fun resolveConflict(
        db: SQLiteDatabase,
        record: Record,
        changeRecord: ChangeRecord,
        isRecordDeleted: Boolean,
        syncExtra: String
    ) {
        // Read before any branch changes changeRecord, so a later write to entityOpType cannot
        // change which KEEP_BOTH case runs.
        val isLocalDelete = (changeRecord.entityOpType == DatabaseOpType.DELETE.value)
        // The key-value store always resolves local-first, whatever DbSyncManager.conflictStrategy
        // holds.
        val conflictStrategy = if (isKvDatabase(db)) {
            DBConflictStrategy.LOCAL_FIRST
        } else {
            DbSyncManager.conflictStrategy
        }
        when (conflictStrategy) {
            DBConflictStrategy.CLOUD_FIRST -> {
                CKLogger.d(
                    "DB_SYNC_${ConflictHelper.TAG}",
                    "resolveConflict: cloudFirst, recordType: ${record.recordType}, " + " recordID: ${record.recordID}"
                )
                // Cloud deletion wins: the business row is removed by its local key and the change
                // row by the cloud record ID.
                if (isRecordDeleted) {
                    BusinessDataHelper.deleteBusinessRecord(
                        db,
                        record.recordType,
                        changeRecord.entityPk
                    )
                    ChangeDataHelper.deleteChangeRecord(db, record.recordID)
                } else {
                    // The local side had deleted the row, so the cloud content is inserted again
                    // and the new local key replaces entityPk before the change row is saved.
                    if (changeRecord.entityOpType == DatabaseOpType.DELETE.value) {
                        changeRecord.entityPk = BusinessDataHelper.insertBusinessRecord(
                            db,
                            record.recordType,
                            record.contentJson,
                            syncExtra
                        )
                    } else {
                        BusinessDataHelper.updateBusinessRecord(
                            db,
                            record.recordType,
                            changeRecord.entityPk,
                            record.contentJson,
                            syncExtra
                        )
                    }
                    // Marking the row clean and taking the cloud op type and tag records that
                    // local state now matches the cloud version.
                    changeRecord.dirty = 0
                    changeRecord.entityOpType = record.recordChangeType
                    changeRecord.recordChangeTag = record.recordChangeTag
                    ChangeDataHelper.updateChangeRecord(db, changeRecord)
                }
            }
            DBConflictStrategy.LOCAL_FIRST -> {
                CKLogger.e(
                    "DB_SYNC_${ConflictHelper.TAG}",
                    "resolveConflict: localFirst, recordType: ${record.recordType}, " + " recordID: ${record.recordID}"
                )
                // Only the tag moves; the business row, dirty flag and op type stay as the local
                // edit left them.
                changeRecord.recordChangeTag = record.recordChangeTag
                ChangeDataHelper.updateChangeRecord(db, changeRecord)
            }
            DBConflictStrategy.KEEP_BOTH -> {
                CKLogger.d(
                    "DB_SYNC_${ConflictHelper.TAG}",
                    "resolveConflict: keepBoth, recordType: ${record.recordType}, " + " recordID: ${record.recordID}"
                )
                // Both sides deleted, so nothing remains to keep and only the change row is
                // removed.
                if (isLocalDelete && isRecordDeleted) {
                    ChangeDataHelper.deleteChangeRecord(db, record.recordID)
                } else if (isLocalDelete) {
                    // Local deletion, cloud update, save cloud record
                    val values = ContentValues()
                    record.contentJson?.let {
                        for (entry in it) {
                            values.put(entry.key, entry.value)
                        }
                    }

                    val entityPk = BusinessDataHelper.insertBusinessRecord(
                        db, record.recordType,
                        contentValuesToMap(values),
                        syncExtra
                    )
                    // The new key goes on a copy, so the changeRecord object passed in keeps its
                    // fields for the caller.
                    val newChangeRecord = changeRecord.copy()
                    newChangeRecord.entityPk = entityPk
                    newChangeRecord.dirty = 0
                    newChangeRecord.recordChangeTag = record.recordChangeTag
                    newChangeRecord.entityOpType = DatabaseOpType.UPDATE.value
                    ChangeDataHelper.updateChangeRecord(db, newChangeRecord)

                } else if (isRecordDeleted) {
                    // Local update, cloud deletion, keep local record and mark it dirty
                    changeRecord.dirty = 1
                    changeRecord.recordChangeTag = record.recordChangeTag
                    changeRecord.entityOpType = DatabaseOpType.UPDATE.value
                    ChangeDataHelper.updateChangeRecord(db, changeRecord)
                } else {
                    // Local update, cloud update, upload local, insert cloud record
                    val values = ContentValues()
                    record.contentJson?.let {
                        for (entry in it) {
                            values.put(entry.key, entry.value)
                        }
                    }
                    // The cloud copy becomes a second row, so a primary key carried in the cloud
                    // content is replaced with a fresh unique ID to avoid clashing with the local
                    // row.
                    val primaryKeyColumn = CKUtil.getPrimaryKeyColumn(db, record.recordType)
                    if (values.containsKey(primaryKeyColumn)) {
                        values.put(primaryKeyColumn, CKUtil.generateUniqueID())
                    }
                    val entityPk = BusinessDataHelper.insertBusinessRecord(
                        db,
                        record.recordType, contentValuesToMap(values), syncExtra
                    )
                    // A change row for the cloud copy, under a newly generated cloud ID, is added
                    // only when the insert returned a positive key.
                    if (entityPk > 0) {
                        ChangeDataHelper.insertChangeRecord(
                            db,
                            record,
                            entityPk,
                            syncExtra,
                            CloudIDGenerator.generate(),
                            1
                        )
                    }
                    // The local row stays dirty as an UPDATE, so its edit remains pending next to
                    // the inserted cloud copy.
                    changeRecord.dirty = 1
                    changeRecord.recordChangeTag = record.recordChangeTag
                    changeRecord.entityOpType = DatabaseOpType.UPDATE.value
                    ChangeDataHelper.updateChangeRecord(db, changeRecord)
                }
            }
        }
    }

}
