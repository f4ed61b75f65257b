/*
 * Handles the login dialog's positive button by starting the account-login action, limited to the
 * account app's package, from the activity that showed the dialog.
 */
package app.di;

import android.content.Intent;

public final class XiaomiLoginClickListener implements android.content.DialogInterface.OnClickListener {

    public final LoginCheckActivity activity;

    public XiaomiLoginClickListener(LoginCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
        // setPackage restricts the intent to that single package; if no activity there handles it,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage("com.xiaomi.account");
        activity.startActivity(intent);
    }
}
