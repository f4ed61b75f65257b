/*
 * Records phone-call sessions in a Room-backed store and exposes stored calls and messages as
 * flows. startRecord starts a session id and inserts an ONGOING row in the background. addRecord
 * caches each message in memory and persists it only after that insert finishes, so its foreign
 * key exists. finishRecord waits for the same insert, derives the duration from the stored start
 * time and writes the completion. Whatever the result, it hands the summary to onSummaryCallback
 * and resets the session, which awaitCallSummary relies on. cleanupStaleRecords closes leftover
 * rows from other sessions.
 */
package app.nornedex

import android.os.CancellationSignal
import android.util.Log
import app.call.settings.CallDbOperation
import app.call.settings.CallRecordDao
import app.call.settings.CallMessageEntity
import app.call.settings.CallRecordEntity
import app.call.settings.CallRecordQuery
import app.call.settings.CallStatusTask
import app.call.settings.CompleteCallTask
import app.call.settings.CompleteOngoingCallsTask
import app.room.QueryStatement
import app.room.RoomTransactions
import app.tools.CallSummarySource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import java.util.UUID
import java.util.concurrent.Callable

class CallRecordManager(private val repository: CallRecordDao) : CallSummarySource {

    /**
     * A SupervisorJob keeps one failed write from cancelling the other pending writes in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Null means no active call: addRecord drops messages and finishRecord returns without doing
     * anything.
     */
    var currentSessionId: String? = null

    /** The insert of the current call's record row; its messages and its finish wait for it. */
    private var recordInsert: Job? = null

    /** 通话摘要标题 */
    var pendingTitle: String? = null
    /** 摘要回调 */
    var onSummaryCallback: ((String?) -> Unit)? = null
    /** 通话摘要内容 */
    var pendingSummary: String? = null

    /**
     * Holds only the current session's messages; startRecord and finishRecord both empty it.
     */
    val recordsFlow = MutableStateFlow<List<CallMessageEntity>>(emptyList())

    /** 外部可读取的当前会话消息 */
    val callRecords: StateFlow<List<CallMessageEntity>> = recordsFlow.asStateFlow()

    /**
     * 清理所有残留的 ONGOING/SUMMARIZING 记录，当前 session 除外。
     */
    suspend fun cleanupStaleRecords() {
        // 保护当前 session：不参与清理
        val excludeIds = if (currentSessionId != null) listOf(currentSessionId!!) else emptyList()
        // One timestamp is used as the end time for every stale row closed here.
        val endTime = System.currentTimeMillis()

        RoomTransactions.execute(repository.callDatabase, CompleteOngoingCallsTask(repository,
            excludeIds,
            endTime
        ))
        // This second step receives the same excludeIds, so the current session is spared here as
        // well.
        RoomTransactions.execute(repository.callDatabase, CallDbOperation(
            0,
            repository,
            excludeIds
        ))
        Log.i("CallRecordManager", "🧹 Cleaned up stale ONGOING/SUMMARIZING records (excluding: $excludeIds)")
    }

    // ==================== 记录操作 ====================

    /** Every call, newest first, following the database. */
    @Suppress("UNCHECKED_CAST")
    fun allRecords() = RoomTransactions.createFlow(repository.callDatabase, arrayOf("call_records"), CallRecordQuery(repository,
        QueryStatement.acquire(0, "SELECT * FROM call_records ORDER BY startTime DESC"), 0)) as Flow<List<CallRecordEntity>>

    /** One call, following the database. */
    @Suppress("UNCHECKED_CAST")
    fun record(id: String) = RoomTransactions.createFlow(repository.callDatabase, arrayOf("call_records"), CallRecordQuery(repository,
        QueryStatement.acquire(1, "SELECT * FROM call_records WHERE id = ?").apply { bindString(1, id) }, 3)) as Flow<CallRecordEntity?>

    /** One call's messages in order, following the database. */
    @Suppress("UNCHECKED_CAST")
    fun messages(id: String) = RoomTransactions.createFlow(repository.callDatabase, arrayOf("call_messages"), CallRecordQuery(repository,
        QueryStatement.acquire(1, "SELECT * FROM call_messages WHERE callRecordId = ? ORDER BY timestamp").apply { bindString(1, id) }, 4)) as Flow<List<CallMessageEntity>>

    suspend fun deleteRecord(id: String?) {
        // The id is passed through as is, including null.
        RoomTransactions.execute(repository.callDatabase, CallStatusTask(repository, id, 1))
        Log.i("CallRecordManager", "🗑️ 通话记录已删除: $id")
    }

    /**
     * 开始通话记录：生成新 session 并重置状态。
     */
    fun startRecord(phoneNumber: String, contactName: String?, callType: String) {
        val sessionId = UUID.randomUUID().toString()
        currentSessionId = sessionId
        recordsFlow.value = emptyList()
        pendingTitle = null
        pendingSummary = null

        // The messages refer to this row by a foreign key, and finishRecord completes it.
        val record = CallRecordEntity(sessionId, phoneNumber, contactName, callType, System.currentTimeMillis(),
            null, null, null, null, null, null, "ONGOING")
        // The Job is kept so addRecord and finishRecord can join it before touching rows that
        // depend on this one.
        recordInsert = scope.launch {
            RoomTransactions.execute(repository.callDatabase, CallDbOperation(1, repository, record))
            Log.i("CallRecordManager", "📝 通话记录已创建: $sessionId, number=$phoneNumber")
        }
    }

    /** 添加一条消息：缓存到内存 Flow，并异步持久化。 */
    fun addRecord(
        role: String,
        content: String,
        toolName: String? = null,
        toolArgs: String? = null,
        toolResult: String? = null
    ) {
        // Without a session the message is neither cached nor stored.
        val sessionId = currentSessionId ?: return
        val id = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()

        val entity = CallMessageEntity(
            id = id,
            callRecordId = sessionId,
            role = role,
            content = content,
            toolName = toolName,
            toolArgs = toolArgs,
            toolResult = toolResult,
            timestamp = now
        )

        // 缓存在内存 Flow
        recordsFlow.value = recordsFlow.value + entity

        // The Job is captured now, so a later startRecord replacing recordInsert cannot make this
        // message wait on the wrong row.
        val started = recordInsert
        // Each message is written in its own coroutine with no ordering between them; readers get
        // order from the timestamp in messages().
        scope.launch { started?.join(); repository.insertMessage(entity) }

    }


    /**
     * 完成通话记录
     */
    suspend fun finishRecord(
        summary: String?,
        title: String?,
        endReason: String?,
        actionItems: String? = null
    ) {
        // Returning here skips the finally block, so onSummaryCallback is not invoked and a
        // pending awaitCallSummary keeps waiting.
        val sessionId = currentSessionId ?: return
        val endTime = System.currentTimeMillis()

        try {
            // Ensures the row exists before its startTime is read back.
            recordInsert?.join()
            val query = QueryStatement.acquire(1, "SELECT * FROM call_records WHERE id = ?")
            query.bindString(1, sessionId)
            val record: CallRecordEntity? = RoomTransactions.query(
                repository.callDatabase,
                CancellationSignal(),
                CallRecordQuery(repository, query, 2)
            )
            // With startTime 10000 and endTime 75500 this gives 65500 / 1000 = 65 seconds; a
            // missing row gives 0.
            val durationSeconds = ((endTime - (record?.startTime ?: endTime)) / 1000).toInt()
            // The post-call to-do items (JSON), stored beside the summary for the record page.
            if (actionItems != null) RoomTransactions.execute(repository.callDatabase, Callable {
                val statement = repository.actionItemsStatement.acquire()
                try {
                    statement.bindString(1, actionItems)
                    statement.bindString(2, sessionId)
                    statement.executeUpdateDelete()
                } finally {
                    repository.actionItemsStatement.release(statement)
                }
            })
            RoomTransactions.execute(
                repository.callDatabase,
                // Stored as summary, purpose and detailedSummary.
                CompleteCallTask(repository, endTime, durationSeconds, summary, title, endReason, sessionId)
            )
            Log.i("CallRecordManager", "✅ 通话记录完成: ${durationSeconds}s, 摘要: ${summary?.take(50)}...")
        } finally {
            // 无论 DB 写入成功与否，都回调摘要
            onSummaryCallback?.invoke(summary)
            // Cleared so a later finishRecord cannot resume the same waiter twice.
            onSummaryCallback = null
            currentSessionId = null
            // 清空 session 级别的缓存，为下一次 startRecord 准备干净状态
            recordsFlow.value = emptyList()
        }
    }

    /** Waits for the summary that finishRecord hands to onSummaryCallback when the call ends. */
    override suspend fun awaitCallSummary(): String? = suspendCancellableCoroutine { continuation ->
        onSummaryCallback = { continuation.resume(it) }
        // Cancellation clears the callback so finishRecord will not resume a cancelled
        // continuation.
        continuation.invokeOnCancellation { onSummaryCallback = null }
    }
}
