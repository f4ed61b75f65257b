/*
 * Opens a SQLite database, named after the host app's package, with one table of text key/value
 * pairs where the key is the primary key, so each key has at most one row.
 */
package com.xiaomi.cloudkit.dbsync.kv

import android.content.Context
import com.xiaomi.cloudkit.common.utils.CKLogger
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteOpenHelper

class KVDBHelper(context: Context) : SQLiteOpenHelper(
    context,
    "xiaomi_cloudkit_kv_${context.packageName}.db",
    null,
    DATABASE_VERSION
) {
    companion object {
        const val TAG = "KVDBHelper"
        const val DATABASE_VERSION = 1

        const val TABLE_KV = "kv"
        const val COLUMN_KEY = "key"
        const val COLUMN_VALUE = "value"
    }

    override fun onCreate(db: SQLiteDatabase) {
        CKLogger.d(TAG, "KVDBHelper onCreate")
        db.execSQL(
            """
            CREATE TABLE $TABLE_KV (
                $COLUMN_KEY TEXT PRIMARY KEY,
                $COLUMN_VALUE TEXT
            )
        """.trimIndent()
        )
    }

    /**
     * Any version change drops the table and recreates it empty, so raising DATABASE_VERSION
     * discards every stored pair.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        CKLogger.d(TAG, "KVDBHelper onUpgrade: $oldVersion to $newVersion")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_KV")
        onCreate(db)
    }
}
