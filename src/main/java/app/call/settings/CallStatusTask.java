package app.call.settings;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.concurrent.Callable;

/**
 * Runs one single-row update on the call database, chosen by kind. Kind 0 sets the given call's
 * status to "SUMMARIZING". Any other value runs the statement held in callIdStatement, with the
 * call id as its only parameter.
 */
public final class CallStatusTask
implements Callable {
    public final int kind;
    public final CallRecordDao database;
    public final String callId;

    public CallStatusTask(CallRecordDao callRecordDao, String string, int n) {
        this.kind = n;
        this.database = callRecordDao;
        this.callId = string;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            default: {
                final CallRecordDao instance = this.database;
                final SharedSQLiteStatement updateAdapter = instance.callIdStatement;
                final RoomDatabase db = instance.callDatabase;
                // The statement comes from a shared pool. The outer finally returns it to the pool
                // even when the update or the transaction throws.
                final SupportSQLiteStatement statement = updateAdapter.acquire();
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
                    updateAdapter.release(statement);
                }
                return Unit.INSTANCE;
            }
            case 0: {
                final CallRecordDao instance2 = this.database;
                final SharedSQLiteStatement updateAdapter2 = instance2.statusStatement;
                final RoomDatabase db2 = instance2.callDatabase;
                final SupportSQLiteStatement statement2 = updateAdapter2.acquire();
                // Parameter order must match the shared statement: the new status is first and the
                // call id second.
                statement2.bindString(1, "SUMMARIZING");
                statement2.bindString(2, this.callId);
                try {
                    db2.beginTransaction();
                    try {
                        statement2.executeUpdateDelete();
                        db2.setTransactionSuccessful();
                    }
                    finally {
                        db2.endTransaction();
                    }
                }
                finally {
                    updateAdapter2.release(statement2);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
