package app.call.settings

import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lorlarix.osbot.data.local.AppDatabase_Impl
import com.lorlarix.osbot.tools.nornedex.data.CallDatabase_Impl

/**
 * The schema delegate, as Room generates it, of the app database (conversations, messages and
 * timers tables) or of the call database (call_records, call_messages), by the database's type:
 * creates and drops the tables and starts invalidation tracking when the database opens.
 */
class OpenDelegate(private val database: RoomDatabase) :
    RoomOpenHelper.Delegate(if (database is CallDatabase_Impl) CALL_VERSION else VERSION) {
    private val isCalls = database is CallDatabase_Impl

    override fun createAllTables(db: SupportSQLiteDatabase) {
        (if (isCalls) CALL_SCHEMA else SCHEMA).forEach(db::execSQL)
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        (if (isCalls) listOf("call_messages", "call_records") else listOf("conversations", "messages", "timers"))
            .forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
    }

    override fun onCreate(db: SupportSQLiteDatabase) {}

    override fun onOpen(db: SupportSQLiteDatabase) {
        if (database is CallDatabase_Impl) {
            // call_messages refers to call_records with ON DELETE CASCADE
            db.execSQL("PRAGMA foreign_keys = ON")
            database.onOpened(db)
        } else {
            (database as AppDatabase_Impl).onOpened(db)
        }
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

        const val CALL_VERSION = 1

        /** The call database's tables: a message belongs to its call record and goes with it. */
        val CALL_SCHEMA = listOf(
            "CREATE TABLE IF NOT EXISTS `call_records` (`id` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `contactName` TEXT, `callType` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER, `duration` INTEGER, `purpose` TEXT, `summary` TEXT, `detailedSummary` TEXT, `actionItems` TEXT, `status` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `call_messages` (`id` TEXT NOT NULL, `callRecordId` TEXT NOT NULL, `role` TEXT NOT NULL, `content` TEXT NOT NULL, `toolName` TEXT, `toolArgs` TEXT, `toolResult` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`callRecordId`) REFERENCES `call_records`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_call_messages_callRecordId` ON `call_messages` (`callRecordId`)"
        )
    }
}
