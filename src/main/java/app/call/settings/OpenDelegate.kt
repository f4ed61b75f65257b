package app.call.settings

import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lorlarix.osbot.data.local.AppDatabase_Impl

/**
 * The app database's schema delegate, as Room generates it: creates and drops the conversations,
 * messages and timers tables and starts invalidation tracking when the database opens.
 */
class OpenDelegate(private val database: RoomDatabase) : RoomOpenHelper.Delegate(VERSION) {
    override fun createAllTables(db: SupportSQLiteDatabase) {
        SCHEMA.forEach(db::execSQL)
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        listOf("conversations", "messages", "timers").forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
    }

    override fun onCreate(db: SupportSQLiteDatabase) {}

    override fun onOpen(db: SupportSQLiteDatabase) {
        (database as AppDatabase_Impl).onOpened(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {}

    override fun onPostMigrate(db: SupportSQLiteDatabase) {}

    override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)

    companion object {
        const val VERSION = 5

        /** The tables of the current version; every statement may run again on an existing database. */
        val SCHEMA = listOf(
            "CREATE TABLE IF NOT EXISTS `conversations` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `role` TEXT NOT NULL, `content` TEXT NOT NULL, `toolCallsJson` TEXT, `toolCallId` TEXT, `reasoningContent` TEXT, `imagesJson` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX IF NOT EXISTS `index_messages_conversationId` ON `messages` (`conversationId`)",
            "CREATE TABLE IF NOT EXISTS `timers` (`id` TEXT NOT NULL, `label` TEXT NOT NULL, `task` TEXT NOT NULL, `triggerTimeMillis` INTEGER NOT NULL, `conversationId` TEXT NOT NULL, `status` TEXT NOT NULL, `cron` TEXT, `createdAt` INTEGER NOT NULL, `firedAt` INTEGER, PRIMARY KEY(`id`))"
        )
    }
}
