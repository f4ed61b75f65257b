/*
 * Stand-in for the SQLite Android bindings' open helper (see SQLiteDatabase in this package): it
 * opens the database through Android's own SQLiteOpenHelper and hands the subclass's callbacks the
 * wrapping SQLiteDatabase, one per opened database.
 */
package org.sqlite.database.sqlite

import android.content.Context

abstract class SQLiteOpenHelper(
    context: Context,
    name: String?,
    factory: android.database.sqlite.SQLiteDatabase.CursorFactory?,
    version: Int,
) {
    private var wrapper: SQLiteDatabase? = null

    private fun wrap(db: android.database.sqlite.SQLiteDatabase): SQLiteDatabase =
        wrapper?.takeIf { it.path == db.path } ?: SQLiteDatabase(db).also { wrapper = it }

    private val helper = object : android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
        override fun onCreate(db: android.database.sqlite.SQLiteDatabase) = this@SQLiteOpenHelper.onCreate(wrap(db))
        override fun onUpgrade(db: android.database.sqlite.SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            this@SQLiteOpenHelper.onUpgrade(wrap(db), oldVersion, newVersion)
        override fun onOpen(db: android.database.sqlite.SQLiteDatabase) = this@SQLiteOpenHelper.onOpen(wrap(db))
    }

    val databaseName: String get() = helper.databaseName
    val writableDatabase: SQLiteDatabase get() = wrap(helper.writableDatabase)
    val readableDatabase: SQLiteDatabase get() = wrap(helper.readableDatabase)

    abstract fun onCreate(db: SQLiteDatabase)
    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    open fun onOpen(db: SQLiteDatabase) {}
    open fun close() = helper.close()
}
