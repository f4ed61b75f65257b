package app.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.storage2.MessageEntity

/**
 * The messages table's DAO, in the shape Room generates: an insert adapter and the shared
 * statements, on the database.
 */
class AppDataAccess(@JvmField val database: RoomDatabase) {
    /** Writes a message, replacing the row with the same id. */
    @JvmField
    val messageInsertAdapter = object : EntityInsertionAdapter<MessageEntity>(database) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `messages` (`id`,`conversationId`,`role`,`content`,`toolCallsJson`,`toolCallId`,`reasoningContent`,`imagesJson`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) {
            statement.bindString(1, entity.id)
            statement.bindString(2, entity.conversationId)
            statement.bindString(3, entity.role.name)
            statement.bindString(4, entity.content)
            entity.toolCallsJson?.let { statement.bindString(5, it) } ?: statement.bindNull(5)
            entity.toolCallId?.let { statement.bindString(6, it) } ?: statement.bindNull(6)
            entity.reasoningContent?.let { statement.bindString(7, it) } ?: statement.bindNull(7)
            entity.imagesJson?.let { statement.bindString(8, it) } ?: statement.bindNull(8)
            statement.bindLong(9, entity.timestamp)
        }
    }

    /**
     * Drops what a trim left before the conversation's first user message, so the stored history
     * starts with a user turn. Both parameters are the conversation id.
     */
    @JvmField
    val idStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery() =
            "DELETE FROM messages WHERE conversationId = ? AND timestamp < (SELECT MIN(timestamp) FROM messages WHERE conversationId = ? AND role = 'USER')"
    }

    /** Deletes the conversation's oldest messages; parameters: conversation id, count. */
    @JvmField
    val trimStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery() =
            "DELETE FROM messages WHERE id IN (SELECT id FROM messages WHERE conversationId = ? ORDER BY timestamp ASC LIMIT ?)"
    }

    /** Runs a shared statement with the given arguments, inside the caller's transaction. */
    fun update(shared: SharedSQLiteStatement, vararg args: Any) {
        val statement = shared.acquire()
        try {
            args.forEachIndexed { i, arg -> if (arg is Long) statement.bindLong(i + 1, arg) else statement.bindString(i + 1, arg.toString()) }
            statement.executeUpdateDelete()
        } finally {
            shared.release(statement)
        }
    }
}
