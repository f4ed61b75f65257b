/*
 * Runs the message and conversation queries for the chat store. Each method acquires a
 * QueryStatement, binds its arguments in placeholder order and hands it to RoomTransactions with
 * the matching DAO's database. Reads go through MessageQueryCallable or the conversation DAO, and
 * writes go through the DAOs' insert adapters or update statements. The companion converters map
 * between Message and MessageEntity, storing tool calls and images as JSON text.
 */
package app.agent2

import android.os.CancellationSignal
import app.room.QueryStatement
import app.dao.AppDataAccess
import app.dao.ConversationQueries
import app.data.MessageQueryCallable
import app.storage2.ConversationEntity
import app.storage2.MessageEntity
import app.room.RoomTransactions
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.ToolCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.concurrent.Callable

/**
 * 消息仓库：聚合消息和会话数据访问操作
 */
class MessageRepository(
    val conversationDao: ConversationQueries,
    private val messageDao: AppDataAccess
) {

    /**
     * 观察指定会话的消息列表（Flow）
     */
    fun observeMessages(conversationId: String): Flow<List<Message>> {
        // Each acquire call here passes a count equal to the number of ? placeholders in its SQL,
        // followed by that many binds starting at index 1.
        val statement = QueryStatement.acquire(1, "SELECT * FROM messages WHERE conversationId = ? ORDER BY timestamp ASC")
        statement.bindString(1, conversationId)
        // Passing the messages table name ties the flow to that table. Each emitted list is cast
        // to entities and converted, with the oldest message first.
        return RoomTransactions.createFlow(
            messageDao.database,
            arrayOf("messages"),
            MessageQueryCallable(messageDao, statement, 0)
        ).map { entities -> @Suppress("UNCHECKED_CAST") (entities as List<MessageEntity>).map { it.toMessage() } }
    }

    /**
     * 获取指定会话
     */
    suspend fun getConversation(conversationId: String): ConversationEntity? {
        val statement = QueryStatement.acquire(1, "SELECT * FROM conversations WHERE id = ?")
        statement.bindString(1, conversationId)
        val signal = CancellationSignal()
        // A fresh CancellationSignal is created for each call and not kept, so the query is never
        // cancelled from here. Null means no conversation has that id.
        return RoomTransactions.query(conversationDao.database, signal, Callable { conversationDao.queryConversation(statement) })
    }

    /**
     * 保存单条消息
     */
    suspend fun saveMessage(message: Message, conversationId: String) {
        val entity = message.toMessageEntity(conversationId)
        RoomTransactions.execute(messageDao.database, Callable { messageDao.messageInsertAdapter.insert(entity) })
    }

    /**
     * 批量保存消息
     */
    suspend fun saveMessages(messages: List<Message>, conversationId: String) {
        val entities = messages.map { it.toMessageEntity(conversationId) }
        // The whole list goes to the insert adapter in one execute call rather than one call per
        // message.
        RoomTransactions.execute(messageDao.database, Callable { messageDao.messageInsertAdapter.insert(entities) })
    }

    /**
     * 根据消息上下文获取关联消息
     *
     * @param mainMsg 目标消息
     * @param contextCount 上下文消息数（之前取 contextCount + 1 条，含目标消息；之后取 contextCount 条）
     * @return 按时间升序排列的上下文消息列表
     */
    suspend fun getContextMessages(mainMsg: MessageEntity, contextCount: Int): List<MessageEntity> {
        val cid = mainMsg.conversationId
        val ts = mainMsg.timestamp
        // Example with contextCount 2: this query returns up to 3 rows at or before the target's
        // timestamp, newest first, normally with the target among them.
        val previousStatement = QueryStatement.acquire(
            3,
            "\n        SELECT * FROM messages\n        WHERE conversationId = ?\n          AND timestamp <= ?\n        ORDER BY timestamp DESC\n        LIMIT ?\n    "
        )
        previousStatement.bindString(1, cid)
        previousStatement.bindLong(2, ts)
        previousStatement.bindLong(3, (contextCount + 1).toLong())
        val previous: List<MessageEntity> = RoomTransactions.query(
            messageDao.database,
            CancellationSignal(),
            MessageQueryCallable(messageDao, previousStatement, 4)
        )

        // With contextCount 2, this query takes up to 2 rows strictly after the timestamp, oldest
        // first, so the target is not fetched again.
        val posteriorStatement = QueryStatement.acquire(
            3,
            "\n        SELECT * FROM messages\n        WHERE conversationId = ?\n          AND timestamp > ?\n        ORDER BY timestamp ASC\n        LIMIT ?\n    "
        )
        posteriorStatement.bindString(1, cid)
        posteriorStatement.bindLong(2, ts)
        posteriorStatement.bindLong(3, contextCount.toLong())
        val posterior: List<MessageEntity> = RoomTransactions.query(
            messageDao.database,
            CancellationSignal(),
            MessageQueryCallable(messageDao, posteriorStatement, 5)
        )

        // Merge previous and posterior messages, drop duplicates by id
        val allContext = (previous.asReversed() + posterior)
        // Reversing the first list puts everything in ascending order, for example t1, t2, target,
        // then t4, t5. distinctBy keeps the first row for each id.
        val uniqueContext = allContext.distinctBy { it.id }
        return uniqueContext
    }

    /**
     * 按 ID 获取单条消息
     */
    suspend fun getMessageById(messageId: String): MessageEntity? {
        val statement = QueryStatement.acquire(1, "SELECT * FROM messages WHERE id = ?")
        statement.bindString(1, messageId)
        return RoomTransactions.query(messageDao.database, CancellationSignal(), MessageQueryCallable(messageDao, statement, 1))
    }

    /**
     * 搜索消息：内容包含 [query]（不区分大小写）且不早于 [since]，按时间倒序，最多 [limit] 条
     */
    suspend fun searchMessages(query: String, since: Long, limit: Int): List<MessageEntity> {
        val statement = QueryStatement.acquire(
            3,
            "SELECT * FROM messages WHERE content LIKE '%' || ? || '%' ESCAPE '\\' AND timestamp >= ? ORDER BY timestamp DESC LIMIT ?"
        )
        // The backslash is escaped first so that the backslashes added for % and _ are not
        // doubled. For example, the text 50%_a\b becomes 50\%\_a\\b, which the ESCAPE clause
        // matches literally. LIKE in SQLite ignores case only for ASCII letters.
        statement.bindString(1, query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_"))
        statement.bindLong(2, since)
        statement.bindLong(3, limit.toLong())
        return RoomTransactions.query(messageDao.database, CancellationSignal(), MessageQueryCallable(messageDao, statement, 3))
    }

    /**
     * 裁剪会话消息，仅保留最新的 [keepCount] 条
     */
    suspend fun trimMessages(conversationId: String, keepCount: Int) {
        val countStatement = QueryStatement.acquire(1, "SELECT COUNT(*) FROM messages WHERE conversationId = ?")
        countStatement.bindString(1, conversationId)
        // The count is read first, and the trim runs only when the count exceeds keepCount,
        // passing the excess. For example, 120 stored messages with keepCount 100 passes 20.
        val currentCount: Int = RoomTransactions.query(
            messageDao.database,
            CancellationSignal(),
            MessageQueryCallable(messageDao, countStatement, 2)
        )
        if (currentCount > keepCount) {
            RoomTransactions.execute(
                messageDao.database,
                Callable { messageDao.update(messageDao.trimStatement, conversationId, (currentCount - keepCount).toLong()) }
            )
        }
        // This second update runs on every call, whether or not anything was trimmed.
        RoomTransactions.execute(messageDao.database, Callable { messageDao.update(messageDao.idStatement, conversationId, conversationId) })
    }

    /**
     * 保存会话
     */
    suspend fun saveConversation(conversation: ConversationEntity) {
        RoomTransactions.execute(conversationDao.database, Callable { conversationDao.conversationInsertAdapter.insert(conversation) })
    }

    companion object {
        /**
         * Malformed tool-call or image JSON drops only that field; the message itself is kept.
         */
        private fun MessageEntity.toMessage() = Message(
            id = id,
            role = role,
            content = content,
            toolCalls = toolCallsJson?.let { runCatching { Json.decodeFromString(ListSerializer(ToolCall.serializer()), it) }.getOrNull() },
            toolCallId = toolCallId,
            reasoningContent = reasoningContent,
            images = imagesJson?.let { runCatching { Json.decodeFromString(ListSerializer(ImageContent.serializer()), it) }.getOrNull() },
            timestamp = timestamp
        )

        /**
         * Null lists stay null columns, while an empty list is stored as the JSON text of an empty
         * array, so both round-trip through toMessage unchanged.
         */
        private fun Message.toMessageEntity(conversationId: String) = MessageEntity(
            id = id,
            conversationId = conversationId,
            role = role,
            content = content,
            toolCallsJson = toolCalls?.let { Json.encodeToString(ListSerializer(ToolCall.serializer()), it) },
            toolCallId = toolCallId,
            reasoningContent = reasoningContent,
            imagesJson = images?.let { Json.encodeToString(ListSerializer(ImageContent.serializer()), it) },
            timestamp = timestamp
        )
    }
}
