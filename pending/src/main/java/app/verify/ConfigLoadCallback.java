/*
 * Applies a finished config download to the controller and saves it. The task's frequency and
 * maxDuration are copied into the controller, then the download time and both values are written
 * to the SharedPreferences held as the target of the controller's holder. A null config changes
 * neither the controller nor the preferences. An interrupted or failed task is only logged.
 */
package app.verify;

import android.content.SharedPreferences;

import app.image.TypedHolder;

import com.xiaomi.passport.uicontroller.SimpleFutureTask;

import java.util.concurrent.ExecutionException;

import model.VerifyConfig;

public final class ConfigLoadCallback extends SimpleFutureTask.Callback {
    public final VerifyController controller;

    public ConfigLoadCallback(VerifyController controller) {
        this.controller = controller;
    }

    @Override // com.xiaomi.passport.uicontroller.SimpleFutureTask.Callback
    public final void call(SimpleFutureTask simpleFutureTask) {
        VerifyController verifyController = this.controller;
        TypedHolder typedHolder = verifyController.holder;
        try {
            // get() returns the task result, or throws when the task failed or the wait was
            // interrupted; both cases are caught below.
            VerifyConfig verifyConfig = (VerifyConfig) simpleFutureTask.get();
            if (verifyConfig == null) {
                return;
            }
            verifyController.frequency = verifyConfig.frequency;
            verifyController.maxDuration = verifyConfig.maxDuration;
            // Each value gets its own editor and apply(), so these are three separate asynchronous
            // writes; lastDownloadTime is written first.
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences sharedPreferences = (SharedPreferences) typedHolder.target;
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong("lastDownloadTime", currentTimeMillis);
            edit.apply();
            // The stored values are read back from the controller fields that were just set, so
            // the preferences match the in-memory config.
            int i = verifyController.frequency;
            SharedPreferences sharedPreferences2 = (SharedPreferences) typedHolder.target;
            SharedPreferences.Editor edit2 = sharedPreferences2.edit();
            edit2.putInt("frequency", i);
            edit2.apply();
            int i2 = verifyController.maxDuration;
            SharedPreferences sharedPreferences3 = (SharedPreferences) typedHolder.target;
            SharedPreferences.Editor edit3 = sharedPreferences3.edit();
            edit3.putInt("maxduration", i2);
            edit3.apply();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
}
