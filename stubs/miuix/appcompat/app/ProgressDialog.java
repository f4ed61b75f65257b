package miuix.appcompat.app;

import android.content.Context;

/**
 * Stand-in for miuix's ProgressDialog (MIUI's widget library): the framework's
 * android.app.ProgressDialog with the dialog theme the app names.
 */
public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
