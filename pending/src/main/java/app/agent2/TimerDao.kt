package app.agent2

import android.os.CancellationSignal
import app.data.PendingTimersQuery
import app.data.SessionHelper
import app.room.QueryStatement
import app.room.RoomTransactions
import com.lorlarix.osbot.data.local.AppDatabase_Impl

class TimerDao(val db: SessionHelper) {
    suspend fun findTimer(id: String): Any? {
        val statement = QueryStatement.acquire(1, "SELECT * FROM timers WHERE id = ?")
        statement.bindString(1, id)
        val signal = CancellationSignal()
        val helper = db
        return RoomTransactions.execute(helper.database as AppDatabase_Impl, signal, PendingTimersQuery(helper, statement, 1))
    }

    suspend fun nextTimerId(): String {
        // GLOB admits only ids of exactly four digits, so longer or non-numeric ids never raise
        // the maximum.
        val statement = QueryStatement.acquire(0, "SELECT MAX(CAST(id AS INTEGER)) FROM timers WHERE id GLOB '[0-9][0-9][0-9][0-9]'")
        val signal = CancellationSignal()
        val helper = db
        // The result is null when no four-digit id exists, which yields "0001"; an existing "0041"
        // yields "0042" and "9999" yields "0000".
        val max = RoomTransactions.execute(helper.database as AppDatabase_Impl, signal, PendingTimersQuery(helper, statement, 3)) as Int?
        // Next four-digit id, wrapping after 9999
        return (((max ?: 0) + 1) % 10000).toString().padStart(4, '0')
    }
}
