package app.room

import androidx.room.RoomSQLiteQuery

/**
 * Takes a pooled Room query for the given number of arguments and SQL.
 */
object QueryStatement {
    fun acquire(argumentCount: Int, sql: String): RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, argumentCount)
}
