/*
 * On every resume, asks the account manager whether an account is signed in. If none is, it shows
 * a non-cancelable login dialog; if one is, it dismisses and drops any dialog still held.
 */
package app.di;

import android.util.Log;

import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import miuix.appcompat.app.AlertDialog;

public abstract class LoginCheckActivity extends androidx.activity.ComponentActivity {
    /**
     * Kept across resumes so one dialog is reused while the user stays signed out, and set back to
     * null after dismissal so a later sign-out builds a fresh dialog.
     */
    public AlertDialog loginDialog;

    @Override
    public final void onResume() {
        super.onResume();
        boolean isLogin = XiaomiAccountManager.get(this).getXiaomiAccount() != null;
        Log.e("BaseActivity", "checkAccountState>>>isLogin=" + isLogin);
        if (!isLogin) {
            AlertDialog dialog = loginDialog;
            if (dialog == null) {
                // Because the dialog is not cancelable, the positive button, which launches the
                // login screen, is the only way to close it, and it comes back on the next resume
                // if the user is still signed out.
                dialog = new AlertDialog.Builder(this)
                        .setTitle("\u767b\u5f55\u8d26\u53f7")
                        .setMessage("\u767b\u5f55\u5c0f\u7c73\u8d26\u53f7\uff0c\u5f00\u542f\u60a8\u7684\u4e13\u5c5e\u670d\u52a1")
                        .setCancelable(false)
                        .setPositiveButton("\u7acb\u5373\u767b\u5f55",
                                new XiaomiLoginClickListener(this))
                        .create();
            }
            loginDialog = dialog;
            if (dialog != null) {
                dialog.show();
            }
        } else {
            AlertDialog dialog = loginDialog;
            if (dialog != null) {
                dialog.dismiss();
                loginDialog = null;
            }
        }
    }
}
