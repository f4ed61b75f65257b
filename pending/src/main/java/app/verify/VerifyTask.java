/*
 * Runs one of three background jobs chosen by kind, casting arg to the input that job expects.
 * Kind 0 treats arg as the request URL, sends it with type=2, and parses maxDuration and frequency
 * into a VerifyConfig, the result that ConfigLoadCallback reads. Kind 1 and every other kind
 * acquire a statement from the holder passed in arg, run it as an update or delete inside a
 * database transaction, release it, and return Unit.INSTANCE.
 */
package app.verify;

import com.lorlarix.osbot.data.local.AppDatabase_Impl;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequestForAccount;
import com.xiaomi.accountsdk.utils.AccountLogger;
import com.xiaomi.accountsdk.utils.EasyMap;

import data.ClientHolder;
import data.DeleteHolder;
import app.data.SessionHelper;
import network.StatementProvider;
import room.SharedStatement;
import room.TransactionDatabase;
import app.sqlite.SupportStatement;

import common.Unit;

import model.VerifyConfig;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyTask implements Callable<Object> {
    /**
     * Selects the job: 0 downloads the config, 1 runs the unbound delete, and any other value runs
     * the update bound to the marker.
     */
    public final int kind;
    public final Object arg;

    public VerifyTask(int i, Object obj) {
        this.kind = i;
        this.arg = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                // Downloads the verify config; null when the request or parsing fails
                VerifyConfig verifyConfig = null;
                try {
                    EasyMap easyMap = new EasyMap();
                    easyMap.easyPut("type", String.valueOf(2));
                    SimpleRequest.StringContent stringContent = SimpleRequestForAccount.getAsString((String) this.arg, easyMap, null, null, true);
                    // A null response leaves verifyConfig null, which ConfigLoadCallback treats as
                    // nothing to apply.
                    if (stringContent != null) {
                        JSONObject jsonObject = new JSONObject(stringContent.getBody());
                        // optInt yields 0 for a missing or non-numeric field, so a body of
                        // {"frequency":3} gives maxDuration 0 and frequency 3.
                        int maxDuration = jsonObject.optInt("maxDuration");
                        int frequency = jsonObject.optInt("frequency");
                        VerifyConfig config = new VerifyConfig();
                        config.maxDuration = maxDuration;
                        config.frequency = frequency;
                        verifyConfig = config;
                    }
                } catch (JSONException e) {
                    // The checked failures caught here are only logged, and the method still
                    // returns null, so callers see no exception.
                    AccountLogger.log("VerifyRequest", "fail to parse JSONObject", e);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AccessDeniedException e2) {
                    e2.printStackTrace();
                } catch (AuthenticationFailureException e3) {
                    e3.printStackTrace();
                }
                return verifyConfig;
            case 1:
                DeleteHolder deleteHolder = (DeleteHolder) this.arg;
                SharedStatement statementProvider = (StatementProvider) deleteHolder.provider;
                TransactionDatabase appDatabase_Impl = (AppDatabase_Impl) deleteHolder.database;
                // The statement is acquired before the transaction and released in the outer
                // finally, so it goes back to the provider even if beginTransaction or the update
                // throws.
                SupportStatement statement = statementProvider.acquire();
                try {
                    appDatabase_Impl.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        // The transaction is marked successful only after the update completes; if
                        // the update throws, endTransaction runs without that mark.
                        appDatabase_Impl.setTransactionSuccessful();
                    } finally {
                        appDatabase_Impl.endTransaction();
                    }
                } finally {
                    statementProvider.release(statement);
                }
                return Unit.INSTANCE;
            default:
                // Here arg is a SessionHelper whose client field holds the statement provider and
                // whose serviceToken field holds the database, used as in the delete job.
                SessionHelper sessionHelper = (SessionHelper) this.arg;
                SharedStatement clientHolder = (ClientHolder) sessionHelper.client;
                TransactionDatabase appDatabase_Impl2 = (AppDatabase_Impl) sessionHelper.serviceToken;
                SupportStatement statement2 = clientHolder.acquire();
                // Both placeholders of the statement take the background tasks marker
                statement2.bindString(1, "__background_tasks__");
                statement2.bindString(2, "__background_tasks__");
                try {
                    appDatabase_Impl2.beginTransaction();
                    try {
                        statement2.executeUpdateDelete();
                        appDatabase_Impl2.setTransactionSuccessful();
                    } finally {
                        appDatabase_Impl2.endTransaction();
                    }
                } finally {
                    clientHolder.release(statement2);
                }
                // Unit.INSTANCE only signals completion, and the row count from
                // executeUpdateDelete is discarded.
                return Unit.INSTANCE;
        }
    }
}
