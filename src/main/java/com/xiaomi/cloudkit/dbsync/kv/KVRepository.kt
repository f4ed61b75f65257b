/*
 * Reads and writes string pairs in the kv table through one writable connection opened when the
 * repository is built. Writes run inside transactions and are serialized by @Synchronized on the
 * instance, while reads are not synchronized. Every method catches exceptions and logs them, then
 * reports failure as null, false or a partial key set instead of throwing.
 */
package com.xiaomi.cloudkit.dbsync.kv

import android.content.ContentValues
import com.xiaomi.cloudkit.common.utils.CKLogger
import org.sqlite.database.sqlite.SQLiteDatabase

class KVRepository(private val dbHelper: KVDBHelper) {
    companion object {
        private const val TAG = "KVRepository"
    }

    /**
     * Opened eagerly, so constructing the repository may create or upgrade the database file on
     * the calling thread.
     */
    private val db: SQLiteDatabase = dbHelper.writableDatabase

    /**
     * Returns null both when the key is absent and when the query fails, so callers cannot tell
     * the two apart.
     */
    fun get(key: String): String? {
        return try {
            db.query(
                KVDBHelper.TABLE_KV,
                arrayOf(KVDBHelper.COLUMN_VALUE),
                "${KVDBHelper.COLUMN_KEY} = ?",
                arrayOf(key),
                null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    val value = cursor.getString(cursor.getColumnIndexOrThrow(KVDBHelper.COLUMN_VALUE))
                    CKLogger.d(TAG, "KV get from db: $key -> $value")
                    value
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            CKLogger.e(TAG, "Error getting KV: ${e.localizedMessage}", e)
            null
        }
    }

    /**
     * Inserts a missing key, and updates an existing key only when overwrite is true. Example:
     * put("a","1") then put("a","2") returns false and keeps "1", while put("a","2", true) returns
     * true and stores "2".
     */
    @Synchronized
    fun put(key: String, value: String, overwrite: Boolean = false): Boolean {
        return try {
            db.beginTransaction()

            // Check if key exists
            val exists = db.query(
                KVDBHelper.TABLE_KV,
                arrayOf(KVDBHelper.COLUMN_KEY),
                "${KVDBHelper.COLUMN_KEY} = ?",
                arrayOf(key),
                null, null, null
            ).use { it.moveToFirst() }

            if (exists) {
                // Update only if overwrite is true
                if (!overwrite) {
                    CKLogger.d(TAG, "KV put skipped (key exists, overwrite not allowed): $key")
                    // Returning here skips setTransactionSuccessful, so the finally block ends the
                    // transaction without committing, and nothing has been written at this point.
                    return false
                }

                val values = ContentValues().apply {
                    put(KVDBHelper.COLUMN_VALUE, value)
                }
                db.update(
                    KVDBHelper.TABLE_KV,
                    values,
                    "${KVDBHelper.COLUMN_KEY} = ?",
                    arrayOf(key)
                )
                CKLogger.d(TAG, "KV put (update): $key -> $value")
            } else {
                // Always insert if key doesn't exist
                val values = ContentValues().apply {
                    put(KVDBHelper.COLUMN_KEY, key)
                    put(KVDBHelper.COLUMN_VALUE, value)
                }
                db.insert(KVDBHelper.TABLE_KV, null, values)
                CKLogger.d(TAG, "KV put (insert): $key -> $value")
            }

            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            CKLogger.e(TAG, "Error putting KV: ${e.localizedMessage}", e)
            false
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns true only when at least one row matched, so a missing key gives false without being
     * logged as an error.
     */
    @Synchronized
    fun delete(key: String): Boolean {
        return try {
            db.beginTransaction()
            val deleted = db.delete(
                KVDBHelper.TABLE_KV,
                "${KVDBHelper.COLUMN_KEY} = ?",
                arrayOf(key)
            )
            db.setTransactionSuccessful()
            CKLogger.d(TAG, "KV delete: $key")
            deleted > 0
        } catch (e: Exception) {
            CKLogger.e(TAG, "Error deleting KV: ${e.localizedMessage}", e)
            false
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Pages through the table with SQLite's "offset,count" limit, 500 rows at a time, and stops at
     * the first empty page. With 1,200 keys it reads at offsets 0, 500 and 1000, then stops at
     * 1200. A query error returns whatever was collected.
     */
    fun getAllKeys(): Set<String> {
        val result = mutableSetOf<String>()
        var offset = 0
        val limit = 500
        while (true) {
            try {
                var rows = 0
                db.query(
                    KVDBHelper.TABLE_KV,
                    arrayOf(KVDBHelper.COLUMN_KEY),
                    null, null,
                    null, null, null,
                    "$offset,$limit"
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        val key = cursor.getString(cursor.getColumnIndexOrThrow(KVDBHelper.COLUMN_KEY))
                        result.add(key)
                        rows++
                    }
                }
                if (rows == 0) break
                offset += rows
            } catch (e: Exception) {
                CKLogger.e(TAG, "getAllKeys query error: ${e.localizedMessage}", e)
                break
            }
        }
        CKLogger.d(TAG, "KV getAllKeys: ${result.size} keys loaded")
        return result
    }
}
