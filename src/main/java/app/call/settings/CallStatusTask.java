/*
 * Runs one of two single-row updates on the call database for one call id, as a Callable. Kind 0
 * sets the call's status to SUMMARIZING through the status statement, and any other kind runs the
 * id-only statement. Both acquire the pooled statement, bind its parameters, run the update in a
 * transaction and return the statement to its pool.
 */
package app.call.settings;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.concurrent.Callable;

public final class CallStatusTask
implements Callable {
    public final int kind;
    public final CallRecordDao dao;
    public final String callId;

    public CallStatusTask(CallRecordDao dao, String callId, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.callId = callId;
    }

    @Override
    public final Object call() {
        // Java checks case 0 before the default, so only kind 0 takes the status update.
        switch (this.kind) {
            default: {
                final CallRecordDao instance = this.dao;
                final SharedSQLiteStatement updateAdapter = instance.callIdStatement;
                final RoomDatabase db = instance.callDatabase;
                final SupportSQLiteStatement statement = updateAdapter.acquire();
                // The shared statement's only parameter is the call id, and its SQL comes from the
                // DAO.
                statement.bindString(1, this.callId);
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
                    // Released in finally so the pooled statement is handed back even when the
                    // update throws.
                    updateAdapter.release(statement);
                }
                return Unit.INSTANCE;
            }
            case 0: {
                final CallRecordDao instance = this.dao;
                final SharedSQLiteStatement updateAdapter = instance.statusStatement;
                final RoomDatabase db = instance.callDatabase;
                final SupportSQLiteStatement statement = updateAdapter.acquire();
                // Parameter 1 is the new status and parameter 2 the id of the row to change.
                statement.bindString(1, "SUMMARIZING");
                statement.bindString(2, this.callId);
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
                    updateAdapter.release(statement);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
