package app.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.storage2.TimerEntity

/**
 * The timers table's DAO on the app database, in the shape Room generates: insert and update
 * adapters and the shared statements.
 */
class TimerQueries(@JvmField val database: RoomDatabase) {
    /** Writes a timer, replacing the row with the same id. */
    @JvmField
    val timerInsertAdapter = object : EntityInsertionAdapter<TimerEntity>(database) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `timers` (`id`,`label`,`task`,`triggerTimeMillis`,`conversationId`,`status`,`cron`,`createdAt`,`firedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: TimerEntity) = bindTimer(statement, entity)
    }

    /** Rewrites every column of the timer with the same id. */
    @JvmField
    val timerUpdateAdapter = object : EntityDeletionOrUpdateAdapter<TimerEntity>(database) {
        override fun createQuery() =
            "UPDATE OR ABORT `timers` SET `id` = ?,`label` = ?,`task` = ?,`triggerTimeMillis` = ?,`conversationId` = ?,`status` = ?,`cron` = ?,`createdAt` = ?,`firedAt` = ? WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: TimerEntity) {
            bindTimer(statement, entity)
            statement.bindString(10, entity.id)
        }
    }

    /** Parameters: status, timer id. */
    @JvmField
    val statusStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery() = "UPDATE timers SET status = ? WHERE id = ?"
    }

    /** Parameters: status, fired time (or null), timer id. */
    @JvmField
    val firedStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery() = "UPDATE timers SET status = ?, firedAt = ? WHERE id = ?"
    }

    /** Moves timers kept under other conversations to the given one; both parameters are its id. */
    @JvmField
    val conversationStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery() = "UPDATE timers SET conversationId = ? WHERE conversationId != ?"
    }

    private fun bindTimer(statement: SupportSQLiteStatement, entity: TimerEntity) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.label)
        statement.bindString(3, entity.task)
        statement.bindLong(4, entity.triggerTimeMillis)
        statement.bindString(5, entity.conversationId)
        statement.bindString(6, entity.status)
        entity.cron?.let { statement.bindString(7, it) } ?: statement.bindNull(7)
        statement.bindLong(8, entity.createdAt)
        entity.firedAt?.let { statement.bindLong(9, it) } ?: statement.bindNull(9)
    }

    /** Reads every timer row the query returns; releases the query. */
    fun queryTimers(query: RoomSQLiteQuery): List<TimerEntity> {
        val cursor = query(database, query, false, null)
        try {
            val id = getColumnIndexOrThrow(cursor, "id")
            val label = getColumnIndexOrThrow(cursor, "label")
            val task = getColumnIndexOrThrow(cursor, "task")
            val trigger = getColumnIndexOrThrow(cursor, "triggerTimeMillis")
            val conversationId = getColumnIndexOrThrow(cursor, "conversationId")
            val status = getColumnIndexOrThrow(cursor, "status")
            val cron = getColumnIndexOrThrow(cursor, "cron")
            val createdAt = getColumnIndexOrThrow(cursor, "createdAt")
            val firedAt = getColumnIndexOrThrow(cursor, "firedAt")
            val timers = ArrayList<TimerEntity>(cursor.count)
            while (cursor.moveToNext()) {
                timers.add(
                    TimerEntity(
                        cursor.getString(id), cursor.getString(label), cursor.getString(task), cursor.getLong(trigger),
                        cursor.getString(conversationId), cursor.getString(status),
                        if (cursor.isNull(cron)) null else cursor.getString(cron), cursor.getLong(createdAt),
                        if (cursor.isNull(firedAt)) null else cursor.getLong(firedAt)
                    )
                )
            }
            return timers
        } finally {
            cursor.close()
            query.release()
        }
    }

    /** Reads column 0 of the first row as an Int, or null when there is no row or it is NULL; releases the query. */
    fun queryInt(query: RoomSQLiteQuery): Int? {
        val cursor = query(database, query, false, null)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) else null
        } finally {
            cursor.close()
            query.release()
        }
    }

    /** Runs a shared statement with the given arguments (null binds NULL), inside the caller's transaction. */
    fun update(shared: SharedSQLiteStatement, vararg args: Any?) {
        val statement = shared.acquire()
        try {
            args.forEachIndexed { i, arg ->
                when (arg) {
                    null -> statement.bindNull(i + 1)
                    is Long -> statement.bindLong(i + 1, arg)
                    else -> statement.bindString(i + 1, arg.toString())
                }
            }
            statement.executeUpdateDelete()
        } finally {
            shared.release(statement)
        }
    }
}
