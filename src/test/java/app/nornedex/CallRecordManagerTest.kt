/*
 * Exercises CallRecordManager against a real Room call database built on the Robolectric
 * application. Each test drives the manager (start, add messages, finish, delete, clean up stale
 * calls) and then reads the tables back with raw SELECTs through RoomTransactions, so the
 * assertions see what is stored rather than what the manager keeps in memory. Message rows are
 * awaited by polling, because the test waits for them instead of assuming they exist once the
 * manager call returns.
 */
package app.nornedex

import android.os.CancellationSignal
import androidx.room.Room
import app.call.settings.CallDbOperation
import app.call.settings.CallMessageEntity
import app.call.settings.CallRecordEntity
import app.call.settings.CallRecordQuery
import app.room.QueryStatement
import app.room.RoomTransactions
import com.lorlarix.osbot.tools.nornedex.data.CallDatabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Call records in the call database as the app builds it, through CallRecordManager. */
@RunWith(RobolectricTestRunner::class)
class CallRecordManagerTest {
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CallDatabase::class.java, "call_database").build()
    private val dao = db.callRecordDao()
    private val manager = CallRecordManager(dao)

    /**
     * Reads every call_records row oldest first through the same query path as the DAO, bypassing
     * the manager.
     */
    private suspend fun records(): List<CallRecordEntity> =
        RoomTransactions.query(dao.callDatabase, CancellationSignal(), CallRecordQuery(dao, QueryStatement.acquire(0, "SELECT * FROM call_records ORDER BY startTime"), 1))

    private suspend fun messages(): List<CallMessageEntity> =
        RoomTransactions.query(dao.callDatabase, CancellationSignal(), CallRecordQuery(dao, QueryStatement.acquire(0, "SELECT * FROM call_messages ORDER BY timestamp"), 4))

    /**
     * Polls every 10 ms until at least count rows exist and returns that read. After 5 seconds
     * withTimeout throws, which fails the test instead of letting it hang.
     */
    private suspend fun <T> awaitRows(read: suspend () -> List<T>, count: Int): List<T> =
        withTimeout(5_000) { var rows = read(); while (rows.size < count) { delay(10); rows = read() }; rows }

    @After
    fun close() = db.close()

    @Test
    fun aCallIsStoredWithItsMessagesFinishedWithItsSummaryAndDeletedWithThem() = runBlocking {
        // The non-null sentinel lets the later assertion prove that the callback ran and overwrote
        // it.
        var summary: String? = "none"
        manager.onSummaryCallback = { summary = it }
        manager.startRecord("10086", "客服", "OUTGOING")
        manager.addRecord("CALLER", "喂？")
        manager.addRecord("ASSISTANT", "会议改到4点", toolName = "reply_to_caller")
        manager.finishRecord("已告知", "告知会议改到4点", "对方挂断")
        assertEquals("已告知", summary)
        val record = records().single()
        assertEquals(listOf("10086", "客服", "OUTGOING", "COMPLETED", "已告知", "告知会议改到4点", "对方挂断"),
            with(record) { listOf(phoneNumber, contactName, callType, status, summary, purpose, detailedSummary) })
        // Duration is stored in whole seconds and truncated: for example, 2_999 ms between start
        // and end gives 2.
        assertEquals(((record.endTime!! - record.startTime) / 1000).toInt(), record.duration)
        val stored = awaitRows(::messages, 2)
        assertEquals(listOf(record.id, record.id), stored.map { it.callRecordId })
        // Both rows may carry the same millisecond, so their order is not fixed.
        assertEquals(setOf("CALLER" to null, "ASSISTANT" to "reply_to_caller"), stored.map { it.role to it.toolName }.toSet())
        // Once finished, the call is no longer in the manager's live list, although its row stays
        // in the table.
        assertTrue(manager.callRecords.value.isEmpty())

        manager.deleteRecord(record.id)
        // Summing both counts checks in one assertion that the call's messages were removed along
        // with the record.
        assertEquals(0, records().size + messages().size)
    }

    @Test
    fun cleanupClosesStaleOngoingAndSummarizingCallsButNotTheCurrentOne() = runBlocking {
        // Builds a record positionally with startTime 1_000 and no end time. Only the id, status
        // and summary vary.
        fun stale(id: String, status: String, summary: String?) =
            CallRecordEntity(id, "10010", null, "INCOMING", 1_000, null, null, null, summary, null, null, status)
        listOf(stale("a", "ONGOING", null), stale("b", "SUMMARIZING", null), stale("c", "SUMMARIZING", "已有摘要"))
            .forEach { RoomTransactions.execute(dao.callDatabase, CallDbOperation(1, dao, it)) }
        manager.startRecord("10086", null, "OUTGOING")
        // Waits for the three stale rows plus the call just started, so cleanup runs with the
        // current call already stored.
        awaitRows(::records, 4)

        manager.cleanupStaleRecords()
        val byId = records().associateBy { it.id }
        assertEquals(listOf("COMPLETED", "通话异常结束（进程中断）"), byId.getValue("a").let { listOf(it.status, it.summary) })
        // The stale call is closed with a real end time after its start, which gives it a positive
        // duration.
        assertTrue(byId.getValue("a").endTime!! > 1_000 && byId.getValue("a").duration!! > 0)
        assertEquals(listOf("COMPLETED", "通话总结生成失败（进程中断）"), byId.getValue("b").let { listOf(it.status, it.summary) })
        assertEquals(listOf("COMPLETED", "已有摘要"), byId.getValue("c").let { listOf(it.status, it.summary) })
        // After removing the three stale ids, only the current call remains, and cleanup leaves it
        // ONGOING.
        assertEquals(listOf("ONGOING"), (byId - "a" - "b" - "c").values.map { it.status })
    }
}
