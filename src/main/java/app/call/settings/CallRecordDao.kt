/*
 * Holds the write paths of the call database: two insert adapters that bind a call record or a
 * call message to an INSERT, and four reusable statements that update or delete call_records rows
 * by id. Each adapter's bind fills the placeholders in its query's column order and binds null
 * fields as SQL NULL. insertMessage does not bind anything here; it hands the message to
 * CallDbOperation through RoomTransactions.
 */
package app.call.settings

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.room.RoomTransactions

/**
 * The call database's DAO, in the shape Room generates: insert adapters and the shared statements
 * that the call tasks (CallDbOperation, CallStatusTask, CompleteCallTask...) run.
 */
class CallRecordDao(@JvmField val callDatabase: RoomDatabase) {
    /**
     * Record inserts use OR ABORT, so a second record with an id that is already stored fails with
     * a constraint error instead of overwriting the first.
     */
    @JvmField
    val callRecordInsertAdapter = object : EntityInsertionAdapter<CallRecordEntity>(callDatabase) {
        override fun createQuery() =
            "INSERT OR ABORT INTO `call_records` (`id`,`phoneNumber`,`contactName`,`callType`,`startTime`,`endTime`,`duration`,`purpose`,`summary`,`detailedSummary`,`actionItems`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

        // Positions 1 to 12 follow the column list in createQuery. A record with only id, number,
        // type, start time and status set stores NULL in the other seven columns.
        override fun bind(statement: SupportSQLiteStatement, entity: CallRecordEntity) {
            statement.bindString(1, entity.id)
            statement.bindString(2, entity.phoneNumber)
            entity.contactName?.let { statement.bindString(3, it) } ?: statement.bindNull(3)
            statement.bindString(4, entity.callType)
            statement.bindLong(5, entity.startTime)
            entity.endTime?.let { statement.bindLong(6, it) } ?: statement.bindNull(6)
            // duration is widened with toLong for binding, and a null duration stays NULL rather
            // than 0.
            entity.duration?.let { statement.bindLong(7, it.toLong()) } ?: statement.bindNull(7)
            entity.purpose?.let { statement.bindString(8, it) } ?: statement.bindNull(8)
            entity.summary?.let { statement.bindString(9, it) } ?: statement.bindNull(9)
            entity.detailedSummary?.let { statement.bindString(10, it) } ?: statement.bindNull(10)
            entity.actionItems?.let { statement.bindString(11, it) } ?: statement.bindNull(11)
            statement.bindString(12, entity.status)
        }
    }

    /**
     * Message inserts use OR REPLACE, so a message whose id is already stored replaces that row.
     * OpenDelegate turns foreign keys on, so a callRecordId with no matching call record makes the
     * insert fail.
     */
    @JvmField
    val callMessageInsertAdapter = object : EntityInsertionAdapter<CallMessageEntity>(callDatabase) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `call_messages` (`id`,`callRecordId`,`role`,`content`,`toolName`,`toolArgs`,`toolResult`,`timestamp`) VALUES (?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: CallMessageEntity) {
            statement.bindString(1, entity.id)
            statement.bindString(2, entity.callRecordId)
            statement.bindString(3, entity.role)
            statement.bindString(4, entity.content)
            entity.toolName?.let { statement.bindString(5, it) } ?: statement.bindNull(5)
            entity.toolArgs?.let { statement.bindString(6, it) } ?: statement.bindNull(6)
            entity.toolResult?.let { statement.bindString(7, it) } ?: statement.bindNull(7)
            statement.bindLong(8, entity.timestamp)
        }
    }

    /** Parameters: status, end time, duration, summary, purpose, detailed summary, call id (CompleteCallTask). */
    @JvmField
    val completeCallStatement = object : SharedSQLiteStatement(callDatabase) {
        // A shared statement is compiled once and reused by every caller. Each use acquires it,
        // binds every placeholder, executes it and then releases it.
        override fun createQuery() =
            "UPDATE call_records SET status = ?, endTime = ?, duration = ?, summary = ?, purpose = ?, detailedSummary = ? WHERE id = ?"
    }

    /** Parameters: the post-call to-do items (JSON), call id. */
    @JvmField
    val actionItemsStatement = object : SharedSQLiteStatement(callDatabase) {
        // Only actionItems changes here; the columns that completeCallStatement writes are left as
        // they are.
        override fun createQuery() = "UPDATE call_records SET actionItems = ? WHERE id = ?"
    }

    /** Parameters: status, call id (CallStatusTask kind 0). */
    @JvmField
    val statusStatement = object : SharedSQLiteStatement(callDatabase) {
        override fun createQuery() = "UPDATE call_records SET status = ? WHERE id = ?"
    }

    /** Deletes one call; its messages go with it by the foreign key. Parameter: call id. */
    @JvmField
    val callIdStatement = object : SharedSQLiteStatement(callDatabase) {
        override fun createQuery() = "DELETE FROM call_records WHERE id = ?"
    }

    /** Stores one message of a call. */
    suspend fun insertMessage(message: CallMessageEntity) {
        // Kind 2 picks what CallDbOperation does with this DAO and the message. The caller
        // suspends until RoomTransactions.execute returns.
        RoomTransactions.execute(callDatabase, CallDbOperation(2, this, message))
    }
}
