/*
 * Runs a prepared Room query on the app database and turns the cursor into a result whose shape
 * depends on kind. Kind 1 gives the first row as a MessageEntity or null, kind 2 gives the int in
 * column 0, and every other kind gives a list of all rows. The cursor is closed in a finally block
 * on every path. The statement is released there too, except for kind 0, which waits for finalize.
 * Columns are found by name, so their order in the query doesn't matter, but a missing one throws.
 */
package app.data

import android.database.Cursor
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.data.local.AppDatabase_Impl
import app.storage2.MessageEntity
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import app.dao.AppDataAccess
import java.util.concurrent.Callable

/**
 * database.database must be an AppDatabase_Impl; otherwise each branch throws ClassCastException
 * before any query runs.
 */
class MessageQueryCallable(
    @JvmField val database: AppDataAccess,
    @JvmField val statement: RoomSQLiteQuery,
    @JvmField val kind: Int
) : Callable<Any?> {
    /**
     * The return type is Any?, so callers must cast by kind: a list for 0, 3, 4 and any other
     * value, a MessageEntity? for 1, and an Int for 2.
     */
    override fun call(): Any? {
        when (kind) {
            0 -> {
                val db: AppDatabase_Impl = (database.database as AppDatabase_Impl)
                // false asks Room not to copy the result into memory first, so rows are read from
                // the live cursor and it must stay open until the loop ends.
                val aQuery: Cursor = query(db, statement, false, null)
                try {
                    // The indices are resolved once before the loop, and any absent column throws
                    // IllegalArgumentException at this point.
                    val aId: Int = getColumnIndexOrThrow(aQuery, "id")
                    val aConversationId: Int =
                        getColumnIndexOrThrow(aQuery, "conversationId")
                    val aRole: Int = getColumnIndexOrThrow(aQuery, "role")
                    val aContent: Int =
                        getColumnIndexOrThrow(aQuery, "content")
                    val aToolCallsJson: Int =
                        getColumnIndexOrThrow(aQuery, "toolCallsJson")
                    val aToolCallId: Int =
                        getColumnIndexOrThrow(aQuery, "toolCallId")
                    val aReasoningContent: Int =
                        getColumnIndexOrThrow(aQuery, "reasoningContent")
                    val aImagesJson: Int =
                        getColumnIndexOrThrow(aQuery, "imagesJson")
                    val aTimestamp: Int =
                        getColumnIndexOrThrow(aQuery, "timestamp")
                    // Capacity is preset to the row count; an empty result gives an empty list,
                    // never null.
                    val anEntity: ArrayList<MessageEntity> =
                        ArrayList<MessageEntity>(aQuery.count)
                    while (aQuery.moveToNext()) {
                        // id, conversationId and content are read as non-null Strings, so a NULL
                        // in any of them throws.
                        val id: String = aQuery.getString(aId)
                        val conversationId: String = aQuery.getString(aConversationId)
                        // valueOf matches constant names exactly, so one stored name that fits no
                        // MessageRole throws and aborts the whole query.
                        val role: MessageRole =
                            MessageRole.valueOf(aQuery.getString(aRole))
                        val content: String = aQuery.getString(aContent)
                        // Each optional column is checked with isNull first, so SQL NULL becomes a
                        // Kotlin null.
                        val toolCallsJson: String? =
                            if (aQuery.isNull(aToolCallsJson)) null else aQuery.getString(aToolCallsJson)
                        val toolCallId: String? =
                            if (aQuery.isNull(aToolCallId)) null else aQuery.getString(aToolCallId)
                        val reasoningContent: String? =
                            if (aQuery.isNull(aReasoningContent)) null else aQuery.getString(aReasoningContent)
                        val imagesJson: String? =
                            if (aQuery.isNull(aImagesJson)) null else aQuery.getString(aImagesJson)
                        val timestamp: Long = aQuery.getLong(aTimestamp)
                        anEntity.add(
                            MessageEntity(
                                id, conversationId, role, content, toolCallsJson,
                                toolCallId, reasoningContent, imagesJson, timestamp
                            )
                        )
                    }
                    // The finally still runs after this return, so the cursor is closed before the
                    // caller gets the list.
                    return anEntity
                } finally {
                    aQuery.close()
                }
            }

            // Only the first row is read. An empty result leaves found null, and any extra rows
            // are ignored.
            1 -> {
                var found: MessageEntity? = null
                val db2: AppDatabase_Impl = (database.database as AppDatabase_Impl)
                val b2: RoomSQLiteQuery = statement
                val aQuery2: Cursor = query(db2, b2, false, null)
                try {
                    val aId2: Int = getColumnIndexOrThrow(aQuery2, "id")
                    val aConversationId1: Int =
                        getColumnIndexOrThrow(aQuery2, "conversationId")
                    val aRole1: Int = getColumnIndexOrThrow(aQuery2, "role")
                    val aContent1: Int =
                        getColumnIndexOrThrow(aQuery2, "content")
                    val aToolCallsJson1: Int =
                        getColumnIndexOrThrow(aQuery2, "toolCallsJson")
                    val aToolCallId1: Int =
                        getColumnIndexOrThrow(aQuery2, "toolCallId")
                    val aReasoningContent1: Int =
                        getColumnIndexOrThrow(aQuery2, "reasoningContent")
                    val aImagesJson1: Int =
                        getColumnIndexOrThrow(aQuery2, "imagesJson")
                    val aTimestamp1: Int =
                        getColumnIndexOrThrow(aQuery2, "timestamp")
                    if (aQuery2.moveToFirst()) {
                        val id: String = aQuery2.getString(aId2)
                        val conversationId: String = aQuery2.getString(aConversationId1)
                        val role: MessageRole =
                            MessageRole.valueOf(aQuery2.getString(aRole1))
                        val content: String = aQuery2.getString(aContent1)
                        val toolCallsJson: String? =
                            if (aQuery2.isNull(aToolCallsJson1)) null else aQuery2.getString(aToolCallsJson1)
                        val toolCallId: String? =
                            if (aQuery2.isNull(aToolCallId1)) null else aQuery2.getString(aToolCallId1)
                        val reasoningContent: String? =
                            if (aQuery2.isNull(aReasoningContent1)) null else aQuery2.getString(aReasoningContent1)
                        val imagesJson: String? =
                            if (aQuery2.isNull(aImagesJson1)) null else aQuery2.getString(aImagesJson1)
                        val timestamp: Long = aQuery2.getLong(aTimestamp1)
                        found = MessageEntity(
                            id, conversationId, role, content, toolCallsJson,
                            toolCallId, reasoningContent, imagesJson, timestamp
                        )
                    }
                } finally {
                    aQuery2.close()
                    // Released after the cursor is closed, on both the normal and the exception
                    // path.
                    b2.release()
                }
                return found
            }

            // Column 0 is read as an int, so a single-value query returning 7 gives 7; a result
            // with no rows gives 0.
            2 -> {
                val db3: AppDatabase_Impl = (database.database as AppDatabase_Impl)
                val b3: RoomSQLiteQuery = statement
                val aQuery3: Cursor = query(db3, b3, false, null)
                try {
                    val count: Int = if (aQuery3.moveToFirst()) aQuery3.getInt(0) else 0
                    return count
                } finally {
                    aQuery3.close()
                    b3.release()
                }
            }

            // Maps rows just as kind 0 does, but releases the statement right away.
            3, 4 -> {
                val db4: AppDatabase_Impl = (database.database as AppDatabase_Impl)
                val b4: RoomSQLiteQuery = statement
                val aQuery4: Cursor = query(db4, b4, false, null)
                try {
                    val aId3: Int =
                        getColumnIndexOrThrow(aQuery4, "id")
                    val aConversationId2: Int =
                        getColumnIndexOrThrow(aQuery4, "conversationId")
                    val aRole2: Int = getColumnIndexOrThrow(aQuery4, "role")
                    val aContent2: Int =
                        getColumnIndexOrThrow(aQuery4, "content")
                    val aToolCallsJson2: Int =
                        getColumnIndexOrThrow(aQuery4, "toolCallsJson")
                    val aToolCallId2: Int =
                        getColumnIndexOrThrow(aQuery4, "toolCallId")
                    val aReasoningContent2: Int =
                        getColumnIndexOrThrow(aQuery4, "reasoningContent")
                    val aImagesJson2: Int =
                        getColumnIndexOrThrow(aQuery4, "imagesJson")
                    val aTimestamp2: Int =
                        getColumnIndexOrThrow(aQuery4, "timestamp")
                    val anEntity2: ArrayList<MessageEntity> =
                        ArrayList<MessageEntity>(aQuery4.count)
                    while (aQuery4.moveToNext()) {
                        val id: String = aQuery4.getString(aId3)
                        val conversationId: String = aQuery4.getString(aConversationId2)
                        val role: MessageRole =
                            MessageRole.valueOf(aQuery4.getString(aRole2))
                        val content: String = aQuery4.getString(aContent2)
                        val toolCallsJson: String? =
                            if (aQuery4.isNull(aToolCallsJson2)) null else aQuery4.getString(aToolCallsJson2)
                        val toolCallId: String? =
                            if (aQuery4.isNull(aToolCallId2)) null else aQuery4.getString(aToolCallId2)
                        val reasoningContent: String? =
                            if (aQuery4.isNull(aReasoningContent2)) null else aQuery4.getString(aReasoningContent2)
                        val imagesJson: String? =
                            if (aQuery4.isNull(aImagesJson2)) null else aQuery4.getString(aImagesJson2)
                        val timestamp: Long = aQuery4.getLong(aTimestamp2)
                        anEntity2.add(
                            MessageEntity(
                                id, conversationId, role, content, toolCallsJson,
                                toolCallId, reasoningContent, imagesJson, timestamp
                            )
                        )
                    }
                    return anEntity2
                } finally {
                    aQuery4.close()
                    b4.release()
                }
            }

            else -> {
                // Catches any other kind, including negative values, with the same list mapping as
                // kinds 3 and 4.
                val db5: AppDatabase_Impl = (database.database as AppDatabase_Impl)
                val b5: RoomSQLiteQuery = statement
                val aQuery5: Cursor = query(db5, b5, false, null)
                try {
                    val aId4: Int = getColumnIndexOrThrow(aQuery5, "id")
                    val aConversationId3: Int =
                        getColumnIndexOrThrow(aQuery5, "conversationId")
                    val aRole3: Int = getColumnIndexOrThrow(aQuery5, "role")
                    val aContent3: Int =
                        getColumnIndexOrThrow(aQuery5, "content")
                    val aToolCallsJson3: Int =
                        getColumnIndexOrThrow(aQuery5, "toolCallsJson")
                    val aToolCallId3: Int =
                        getColumnIndexOrThrow(aQuery5, "toolCallId")
                    val aReasoningContent3: Int =
                        getColumnIndexOrThrow(aQuery5, "reasoningContent")
                    val aImagesJson3: Int =
                        getColumnIndexOrThrow(aQuery5, "imagesJson")
                    val aTimestamp3: Int =
                        getColumnIndexOrThrow(aQuery5, "timestamp")
                    val anEntity3: ArrayList<MessageEntity> =
                        ArrayList<MessageEntity>(aQuery5.count)
                    while (aQuery5.moveToNext()) {
                        val id: String = aQuery5.getString(aId4)
                        val conversationId: String = aQuery5.getString(aConversationId3)
                        val role: MessageRole =
                            MessageRole.valueOf(aQuery5.getString(aRole3))
                        val content: String = aQuery5.getString(aContent3)
                        val toolCallsJson: String? =
                            if (aQuery5.isNull(aToolCallsJson3)) null else aQuery5.getString(aToolCallsJson3)
                        val toolCallId: String? =
                            if (aQuery5.isNull(aToolCallId3)) null else aQuery5.getString(aToolCallId3)
                        val reasoningContent: String? =
                            if (aQuery5.isNull(aReasoningContent3)) null else aQuery5.getString(aReasoningContent3)
                        val imagesJson: String? =
                            if (aQuery5.isNull(aImagesJson3)) null else aQuery5.getString(aImagesJson3)
                        val timestamp: Long = aQuery5.getLong(aTimestamp3)
                        anEntity3.add(
                            MessageEntity(
                                id, conversationId, role, content, toolCallsJson,
                                toolCallId, reasoningContent, imagesJson, timestamp
                            )
                        )
                    }
                    return anEntity3
                } finally {
                    aQuery5.close()
                    b5.release()
                }
            }
        }
    }

    // Only the first kind keeps its statement open until the callable is collected
    @Throws(Throwable::class)
    fun finalize() {
        // finalize runs only when the garbage collector gets to this object, so kind 0's release
        // happens at no fixed time after call returns.
        when (kind) {
            0 -> {
                statement.release()
            }

            else -> {}
        }
    }
}
