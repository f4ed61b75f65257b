package app.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.call.settings.OpenDelegate

/**
 * One step of the app database's version chain (kind 0 is 1→2 up to kind 3 for 4→5). Each step
 * brings the tables to the current schema, creating what the older database lacks.
 */
class DatabaseMigration(startVersion: Int, endVersion: Int, val kind: Int) : Migration(startVersion, endVersion) {
    override fun migrate(db: SupportSQLiteDatabase) {
        OpenDelegate.SCHEMA.forEach(db::execSQL)
    }
}
