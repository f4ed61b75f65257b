/*
 * Shows an alert dialog on the controller's activity and stores it in the controller's dialog
 * field. Its only content is a centred text made of a string resource followed by a code in
 * parentheses. The dialog's window is then stretched to the display width and anchored at the
 * bottom. Nothing happens when the controller returns no activity.
 */
package app.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class ShowMessageDialog implements Runnable {
    public final int code;
    public final VerifyController controller;
    public final int messageId;

    public ShowMessageDialog(VerifyController verifyController, int i, int i2) {
        this.controller = verifyController;
        this.messageId = i;
        this.code = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VerifyController verifyController = this.controller;
        Activity activity = verifyController.getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        TextView textView = new TextView(activity);
        // For example, a messageId resolving to "Failed" and a code of 5 give the text
        // "Failed(5)".
        textView.setText(activity.getResources().getString(this.messageId) + "(" + this.code + ")");
        textView.setPadding(0, 40, 0, 0);
        // 17 is Gravity.CENTER, which centres the text within its view.
        textView.setGravity(17);
        builder.setView(textView);
        verifyController.dialog = builder.create();
        verifyController.dialog.show();
        Window window = verifyController.dialog.getWindow();
        WindowManager windowManager = activity.getWindowManager();
        // 131072 is FLAG_ALT_FOCUSABLE_IM
        window.clearFlags(131072);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is set to the full pixel width of the default display, replacing the dialog's
        // default width.
        attributes.width = defaultDisplay.getWidth();
        // Bottom, horizontally centred
        attributes.gravity = 81;
        window.setAttributes(attributes);
    }
}
