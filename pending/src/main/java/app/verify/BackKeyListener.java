/*
 * On key-up of back, hides the controller's dialog and, if a listener is set, posts work to its
 * handler; every back event is consumed.
 */
package app.verify;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.widget.z1_2;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final VerifyController controller;

    public BackKeyListener(VerifyController verifyController) {
        this.controller = verifyController;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // 4 is the back key
        if (i == 4) {
            // Down and repeat events are swallowed so the hide and post run once per press, on
            // release.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            VerifyController verifyController = this.controller;
            Dialog dialog = verifyController.dialog;
            if (dialog != null) {
                // hide() does not fire the dismiss listener, so only the post below reports this.
                dialog.hide();
            }
            // With no listener nothing is posted, yet the key still counts as handled.
            if (verifyController.listener != null) {
                verifyController.handler.post(new z1_2(12, this));
                return true;
            }
            return true;
        }
        // Other keys fall through to the dialog's default handling.
        return false;
    }
}
