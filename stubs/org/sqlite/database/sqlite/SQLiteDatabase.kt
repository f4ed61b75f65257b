/*
 * Stand-in for the SQLite Android bindings (org.sqlite.database, a build with its own native
 * libsqliteX that also reports changes to the tables CloudKit syncs). Every call is handed on to
 * Android's own SQLite (android.database.sqlite). The change report is kept in Kotlin:
 * sqlCallBack names the synced tables, onDataChange sets the listener, and each insert, update or
 * delete through this class on such a table calls the listener with the number of changed rows
 * (once the outermost transaction ends), unless enableSqlHook(false) turned reporting off.
 */
package org.sqlite.database.sqlite

import android.content.ContentValues
import android.database.Cursor

class SQLiteDatabase(private val db: android.database.sqlite.SQLiteDatabase) {
    private var syncTables = emptySet<String>()
    private var listener: ((Int) -> Unit)? = null
    private var hookEnabled = true
    private var pending = 0

    val path: String get() = db.path

    fun execSQL(sql: String) = db.execSQL(sql)
    fun execSQL(sql: String, bindArgs: Array<out Any?>) = db.execSQL(sql, bindArgs)
    fun rawQuery(sql: String, selectionArgs: Array<out String?>?): Cursor = db.rawQuery(sql, selectionArgs)

    fun query(
        table: String, columns: Array<out String?>?, selection: String?, selectionArgs: Array<out String?>?,
        groupBy: String?, having: String?, orderBy: String?, limit: String? = null,
    ): Cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)

    fun insert(table: String, nullColumnHack: String?, values: ContentValues?): Long =
        db.insert(table, nullColumnHack, values).also { if (it != -1L) changed(table, 1) }

    fun insertOrThrow(table: String, nullColumnHack: String?, values: ContentValues?): Long =
        db.insertOrThrow(table, nullColumnHack, values).also { changed(table, 1) }

    fun insertWithOnConflict(table: String, nullColumnHack: String?, values: ContentValues?, conflictAlgorithm: Int): Long =
        db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm).also { if (it != -1L) changed(table, 1) }

    fun update(table: String, values: ContentValues?, whereClause: String?, whereArgs: Array<out String?>?): Int =
        db.update(table, values, whereClause, whereArgs).also { changed(table, it) }

    fun delete(table: String, whereClause: String?, whereArgs: Array<out String?>?): Int =
        db.delete(table, whereClause, whereArgs).also { changed(table, it) }

    fun beginTransaction() = db.beginTransaction()
    fun setTransactionSuccessful() = db.setTransactionSuccessful()
    fun endTransaction() {
        db.endTransaction()
        if (!db.inTransaction()) flush()
    }

    fun sqlCallBack(tables: List<String>, syncExtraJson: String) {
        syncTables = tables.toSet()
    }

    fun onDataChange(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun enableSqlHook(enable: Boolean) {
        hookEnabled = enable
    }

    private fun changed(table: String, rows: Int) {
        if (!hookEnabled || rows <= 0 || table !in syncTables) return
        pending += rows
        if (!db.inTransaction()) flush()
    }

    private fun flush() {
        val count = pending
        pending = 0
        if (count > 0) listener?.invoke(count)
    }

    companion object {
        /**
         * The bindings ship their own native SQLite library; here the calls go to Android's own
         * SQLite, which is already in the process, so there is nothing to load.
         */
        @JvmStatic
        fun loadLibrary(name: String) {}

        const val CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
    }
}
