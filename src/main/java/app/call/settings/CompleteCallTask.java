/*
 * Marks one call as COMPLETED with its end time, its duration and optional summary texts. It uses
 * a pooled update statement on the call database, runs inside a transaction and returns Kotlin's
 * Unit from the Callable.
 */
package app.call.settings;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.concurrent.Callable;

public final class CompleteCallTask
implements Callable {
    public final CallRecordDao dao;
    /**
     * endTime and duration are bound as given, and nothing here checks them against the call's
     * start time.
     */
    public final long endTime;
    public final int duration;
    public final String summary;
    public final String purpose;
    public final String detailedSummary;
    public final String callId;

    public CompleteCallTask(CallRecordDao dao, long endTime, int duration, String summary, String purpose, String detailedSummary, String callId) {
        this.dao = dao;
        this.endTime = endTime;
        this.duration = duration;
        this.summary = summary;
        this.purpose = purpose;
        this.detailedSummary = detailedSummary;
        this.callId = callId;
    }

    @Override
    public final Object call() {
        final CallRecordDao instance = this.dao;
        final SharedSQLiteStatement updateAdapter = instance.completeCallStatement;
        final RoomDatabase db = instance.callDatabase;
        final SupportSQLiteStatement statement = updateAdapter.acquire();
        statement.bindString(1, "COMPLETED");
        statement.bindLong(2, this.endTime);
        // The int duration widens to long for binding, so 95 binds as 95.
        statement.bindLong(3, this.duration);
        final String summary = this.summary;
        // bindString does not accept null, so each optional text uses bindNull to store SQL NULL
        // for that parameter.
        if (summary == null) {
            statement.bindNull(4);
        }
        else {
            statement.bindString(4, summary);
        }
        final String purpose = this.purpose;
        if (purpose == null) {
            statement.bindNull(5);
        }
        else {
            statement.bindString(5, purpose);
        }
        final String detailedSummary = this.detailedSummary;
        if (detailedSummary == null) {
            statement.bindNull(6);
        }
        else {
            statement.bindString(6, detailedSummary);
        }
        // The call id is the last parameter, after the six values being written.
        statement.bindString(7, this.callId);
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
            // The statement goes back to the pool whether the transaction committed or rolled
            // back.
            updateAdapter.release(statement);
        }
        return Unit.INSTANCE;
    }
}
