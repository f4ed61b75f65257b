/*
 * Wraps TimerQueries with suspend functions for the timers table. Reads build a QueryStatement
 * whose first argument is the number of ? placeholders. They bind values by 1-based position and
 * run through RoomTransactions.query with a fresh CancellationSignal. Writes hand a Callable to
 * RoomTransactions.execute, using the adapters and prepared statements held by TimerQueries.
 */
package app.agent2

import android.os.CancellationSignal
import app.dao.TimerQueries
import app.room.QueryStatement
import app.room.RoomTransactions
import app.storage2.TimerEntity
import java.util.concurrent.Callable

/**
 * The timer repository: the timers table's reads and writes, off the main thread.
 */
class TimerDao(val timerDao: TimerQueries) {
    suspend fun findTimer(id: String): TimerEntity? {
        val statement = QueryStatement.acquire(1, "SELECT * FROM timers WHERE id = ?")
        statement.bindString(1, id)
        val signal = CancellationSignal()
        // Returns the first row, or null when no timer has this id.
        return RoomTransactions.query<List<TimerEntity>>(timerDao.database, signal, Callable { timerDao.queryTimers(statement) }).firstOrNull()
    }

    suspend fun nextTimerId(): String {
        // GLOB matches only ids of exactly four digits, so other ids never affect numbering. With
        // no such ids, MAX is null and the result is 0001; a maximum of 9999 gives 0000.
        val statement = QueryStatement.acquire(0, "SELECT MAX(CAST(id AS INTEGER)) FROM timers WHERE id GLOB '[0-9][0-9][0-9][0-9]'")
        val signal = CancellationSignal()
        val max = RoomTransactions.query<Int?>(timerDao.database, signal, Callable { timerDao.queryInt(statement) })
        // Next four-digit id, wrapping after 9999
        return (((max ?: 0) + 1) % 10000).toString().padStart(4, '0')
    }

    /** Pending timers of one conversation, the soonest first. */
    suspend fun getPendingTimers(conversationId: String): List<TimerEntity> {
        val statement = QueryStatement.acquire(2, "SELECT * FROM timers WHERE conversationId = ? AND status = ? ORDER BY triggerTimeMillis ASC")
        statement.bindString(1, conversationId)
        // Status is compared as text, so only rows whose status is exactly pending are returned.
        statement.bindString(2, "pending")
        return RoomTransactions.query(timerDao.database, CancellationSignal(), Callable { timerDao.queryTimers(statement) })
    }

    suspend fun insertTimer(timer: TimerEntity) {
        RoomTransactions.execute(timerDao.database, Callable { timerDao.timerInsertAdapter.insert(timer) })
    }

    suspend fun updateTimer(timer: TimerEntity) {
        RoomTransactions.execute(timerDao.database, Callable { timerDao.timerUpdateAdapter.handle(timer) })
    }

    suspend fun updateTimerStatus(id: String, status: String) {
        // The arguments go to the statement in the order status, then id.
        RoomTransactions.execute(timerDao.database, Callable { timerDao.update(timerDao.statusStatement, status, id) })
    }

    /** Sets the status and the fired time (null clears it). */
    suspend fun updateStatus(id: String, status: String, firedAt: Long?) {
        RoomTransactions.execute(timerDao.database, Callable { timerDao.update(timerDao.firedStatement, status, firedAt, id) })
    }

    /** Files every timer under the background tasks conversation, where the timer tool lists them. */
    suspend fun moveToBackgroundTasks() {
        // The same constant is passed for both arguments of conversationStatement.
        RoomTransactions.execute(timerDao.database, Callable { timerDao.update(timerDao.conversationStatement, "__background_tasks__", "__background_tasks__") })
    }
}
