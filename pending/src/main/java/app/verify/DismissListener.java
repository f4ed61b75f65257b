/*
 * When the dialog is dismissed, a z1_2 runnable carrying this listener is posted to the
 * controller's handler, but only if notifyOnDismiss is set and a listener is registered.
 */
package app.verify;

import android.content.DialogInterface;

import androidx.appcompat.widget.z1_2;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final VerifyController controller;

    public DismissListener(VerifyController verifyController) {
        this.controller = verifyController;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        VerifyController verifyController = this.controller;
        if (!verifyController.notifyOnDismiss || verifyController.listener == null) {
            return;
        }
        // Posting defers the work to the handler's thread instead of running it inside the dismiss
        // callback.
        verifyController.handler.post(new z1_2(13, this));
    }
}
