/*
 * Builds a framework alert dialog through a miuix-style Builder: the Builder's constructor makes
 * one dialog, and each setter applies its value to that dialog at once. create() hands back that
 * same dialog every time rather than building a new one.
 */
package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for miuix's AlertDialog (MIUI's widget library): the framework's
 * android.app.AlertDialog, built by a Builder with the members the app calls.
 */
public class AlertDialog extends android.app.AlertDialog {
    AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final AlertDialog dialog;
        private final Context context;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            dialog = new AlertDialog(context, themeResId);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** Haptic feedback on the dialog's buttons once it shows. */
        public Builder setHapticFeedbackEnabled(boolean enabled) {
            dialog.setOnShowListener(d -> {
                for (int which : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
                    if (dialog.getButton(which) != null) dialog.getButton(which).setHapticFeedbackEnabled(enabled);
                }
            });
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, context.getText(textId), listener);
            return this;
        }

        public AlertDialog create() {
            return dialog;
        }
    }
}
