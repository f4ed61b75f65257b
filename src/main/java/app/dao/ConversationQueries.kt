package app.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.storage2.ConversationEntity

/**
 * The conversations table's DAO, in the shape Room generates: an insert adapter on the database.
 */
class ConversationQueries(@JvmField val database: RoomDatabase) {
    /** Writes a conversation, replacing the row with the same id. */
    @JvmField
    val conversationInsertAdapter = object : EntityInsertionAdapter<ConversationEntity>(database) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `conversations` (`id`,`title`,`createdAt`,`updatedAt`) VALUES (?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: ConversationEntity) {
            statement.bindString(1, entity.id)
            statement.bindString(2, entity.title)
            statement.bindLong(3, entity.createdAt)
            statement.bindLong(4, entity.updatedAt)
        }
    }

    /** Reads the first conversation row the query returns, or null; releases the query. */
    fun queryConversation(query: RoomSQLiteQuery): ConversationEntity? {
        val cursor = query(database, query, false, null)
        try {
            val id = getColumnIndexOrThrow(cursor, "id")
            val title = getColumnIndexOrThrow(cursor, "title")
            val createdAt = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAt = getColumnIndexOrThrow(cursor, "updatedAt")
            return if (cursor.moveToFirst()) {
                ConversationEntity(cursor.getString(id), cursor.getString(title), cursor.getLong(createdAt), cursor.getLong(updatedAt))
            } else null
        } finally {
            cursor.close()
            query.release()
        }
    }
}
