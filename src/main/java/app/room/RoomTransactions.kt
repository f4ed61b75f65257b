package app.room

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * Runs DAO work off the main thread the way Room's generated suspend DAOs do. The callables
 * return untyped results; the caller's type says what the query gives.
 */
@Suppress("UNCHECKED_CAST")
object RoomTransactions {
    /** Runs a write in a transaction; its end tells the observing flows that the tables changed. */
    suspend fun execute(database: RoomDatabase, callable: Callable<*>): Any? =
        CoroutinesRoom.execute(database, true, Callable { database.runInTransaction(callable) })

    /** Runs a read that can be cancelled. */
    suspend fun <R> query(database: RoomDatabase, signal: CancellationSignal, callable: Callable<*>): R =
        CoroutinesRoom.execute(database, false, signal, callable) as R

    /** Re-runs the read whenever one of the tables changes. */
    fun createFlow(database: RoomDatabase, tables: Array<String>, callable: Callable<*>): Flow<Any?> =
        CoroutinesRoom.createFlow(database, false, tables, callable)
}
