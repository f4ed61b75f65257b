/*
 * Runs one of several Room database operations, picked by an integer code, as a Callable. The
 * first constructor argument supplies the database access object and the second the operation's
 * input, and each branch casts both to the types it expects. Every write branch runs inside a
 * transaction that commits only after the statement or insert succeeds, and returns Kotlin's Unit.
 * The one lookup branch returns a single conversation or null.
 */
package app.call.settings;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.DBUtil;
import app.dao.AppDataAccess;
import app.dao.ConversationQueries;
import androidx.room.EntityInsertionAdapter;
import app.storage2.ConversationEntity;
import app.storage2.MessageEntity;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CallDbOperation
implements Callable {
    /**
     * Codes 0 to 5 pick specific operations, and any other value falls to the batch message
     * insert. The casts of first and second depend on this code, so a mismatched pair fails with
     * ClassCastException when call runs.
     */
    public final int operation;
    public final Object first;
    public final Object second;

    public CallDbOperation(int operation, Object first, Object second) {
        this.operation = operation;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object call() {
        switch (this.operation) {
            case 0: {
                // Marks every record still in SUMMARIZING whose id is not in the given list as
                // COMPLETED. COALESCE keeps an existing summary and puts the fixed fallback text
                // only where summary is NULL.
                final StringBuilder builder = new StringBuilder("\n        UPDATE call_records\n        SET status = 'COMPLETED',\n            summary = COALESCE(summary, '\u901a\u8bdd\u603b\u7ed3\u751f\u6210\u5931\u8d25\uff08\u8fdb\u7a0b\u4e2d\u65ad\uff09')\n        WHERE status = 'SUMMARIZING' AND id NOT IN (");
                final List list = (List)this.second;
                // Appends one comma-separated ? per id, so a list of two ids yields NOT IN (?,?)
                // with binding positions 1 and 2.
                StringUtil.appendPlaceholders(builder, list.size());
                final String sql = builder.append(")").append("\n").append("    ").toString();
                final RoomDatabase db = ((CallRecordDao)this.first).callDatabase;
                final SupportSQLiteStatement statement = db.compileStatement(sql);
                int i = 1;
                // SQLite bind positions start at 1, so the counter starts there and follows list
                // order.
                for (final String callId : (List<String>)list) {
                    statement.bindString(i, callId);
                    i++;
                }
                // If setTransactionSuccessful is never reached, endTransaction rolls the update
                // back, so an exception from the statement leaves no partial change.
                db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                final CallRecordDao instance = (CallRecordDao)this.first;
                final RoomDatabase db = instance.callDatabase;
                db.beginTransaction();
                try {
                    // The insert adapter binds the entity to its prepared insert statement.
                    // Wrapping it in the transaction makes the insert commit or roll back as one
                    // unit.
                    instance.callRecordInsertAdapter.insert((CallRecordEntity)this.second);
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                final CallRecordDao instance = (CallRecordDao)this.first;
                final RoomDatabase db = instance.callDatabase;
                db.beginTransaction();
                try {
                    instance.callMessageInsertAdapter.insert((CallMessageEntity)this.second);
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                final RoomDatabase db = ((ConversationQueries)this.first).database;
                final RoomSQLiteQuery query = (RoomSQLiteQuery)this.second;
                // Runs the caller's prepared query without copying the cursor and without a
                // cancellation signal.
                final Cursor queryCursor = DBUtil.query(db, query, false, null);
                ConversationEntity conversation;
                try {
                    // Column positions are resolved by name once, and each lookup throws if the
                    // query does not select that column.
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "id");
                    final int titleIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "title");
                    final int createdAtIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "createdAt");
                    final int updatedAtIndex = CursorUtil.getColumnIndexOrThrow(queryCursor, "updatedAt");
                    // Only the first row is read, so extra rows are ignored and an empty result
                    // gives null.
                    if (queryCursor.moveToFirst()) {
                        final String id = queryCursor.getString(idIndex);
                        final String title = queryCursor.getString(titleIndex);
                        final long createdAt = queryCursor.getLong(createdAtIndex);
                        final long updatedAt = queryCursor.getLong(updatedAtIndex);
                        conversation = new ConversationEntity(id, title, createdAt, updatedAt);
                    }
                    else {
                        conversation = null;
                    }
                }
                finally {
                    // The cursor is closed and the query released even when a column lookup
                    // throws. After release the query goes back to Room's pool and must not be
                    // used again.
                    queryCursor.close();
                    query.release();
                }
                return conversation;
            }
            case 4: {
                final AppDataAccess appDataAccess = (AppDataAccess)this.first;
                final SharedSQLiteStatement statementPool = appDataAccess.idStatement;
                final RoomDatabase db = appDataAccess.database;
                // The statement is shared and pooled, so it is acquired here and handed back in
                // the finally below whether or not the update succeeds.
                final SupportSQLiteStatement statement = statementPool.acquire();
                final String id = (String)this.second;
                // The same id fills both parameters of the shared statement.
                statement.bindString(1, id);
                statement.bindString(2, id);
                try {
                    db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        db.setTransactionSuccessful();
                    }
                    finally {
                        db.endTransaction();
                    }
                }
                finally {
                    statementPool.release(statement);
                }
                return Unit.INSTANCE;
            }
            case 5: {
                final AppDataAccess appDataAccess = (AppDataAccess)this.first;
                final RoomDatabase db = appDataAccess.database;
                db.beginTransaction();
                try {
                    // Single-message insert, using the same transaction pattern as the call record
                    // insert.
                    appDataAccess.messageInsertAdapter.insert((MessageEntity)this.second);
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
                return Unit.INSTANCE;
            }
            default: {
                final AppDataAccess appDataAccess = (AppDataAccess)this.first;
                final RoomDatabase db = appDataAccess.database;
                db.beginTransaction();
                try {
                    final EntityInsertionAdapter insertAdapter = appDataAccess.messageInsertAdapter;
                    final ArrayList entities = (ArrayList)this.second;
                    // The adapter binds and executes one pooled statement per entity. Success is
                    // marked only after the whole list, so any failed insert leaves the
                    // transaction unmarked and endTransaction rolls the whole batch back. An empty
                    // list commits an empty transaction.
                    insertAdapter.insert(entities);
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
