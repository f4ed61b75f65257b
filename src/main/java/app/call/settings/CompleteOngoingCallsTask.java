/*
 * Closes out every call still ONGOING except those whose ids are passed in. It sets status
 * COMPLETED, a single end time, a computed duration and a fixed summary text. The SQL is built on
 * each call because the NOT IN list needs one placeholder per excluded id.
 */
package app.call.settings;

import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.List;
import java.util.concurrent.Callable;

public final class CompleteOngoingCallsTask
implements Callable {
    public final CallRecordDao dao;
    public final List callIds;
    /**
     * Bound twice: once as the stored end time and once in the duration expression.
     */
    public final long endTime;

    public CompleteOngoingCallsTask(CallRecordDao dao, List callIds, long endTime) {
        this.dao = dao;
        this.callIds = callIds;
        this.endTime = endTime;
    }

    @Override
    public final Object call() {
        // duration is (endTime - startTime) / 1000 cast to an integer, so endTime 125000 and
        // startTime 5000 give 120.
        final StringBuilder builder = new StringBuilder("\n        UPDATE call_records \n        SET status = 'COMPLETED', endTime = ?, duration = CAST((? - startTime) / 1000 AS INTEGER), \n            summary = '\u901a\u8bdd\u5f02\u5e38\u7ed3\u675f\uff08\u8fdb\u7a0b\u4e2d\u65ad\uff09'\n        WHERE status = 'ONGOING' AND id NOT IN (");
        final List callIds = this.callIds;
        StringUtil.appendPlaceholders(builder, callIds.size());
        final String sql = builder.append(")").append("\n").append("    ").toString();
        final RoomDatabase db = this.dao.callDatabase;
        final SupportSQLiteStatement statement = db.compileStatement(sql);
        final long endTime = this.endTime;
        statement.bindLong(1, endTime);
        statement.bindLong(2, endTime);
        // the ids excluded from the update follow the two time parameters
        int i = 3;
        for (final String callId : (List<String>)callIds) {
            statement.bindString(i, callId);
            i++;
        }
        // The whole multi-row update commits together or rolls back together.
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
}
