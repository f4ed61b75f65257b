package com.lorlarix.osbot.ui.settings;

import android.content.DialogInterface;

import actions.DialogAction;
import callbacks.DialogCallback;
import callbacks.DialogTask;
import handlers.DialogHandler;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int $r8$classId;
    public final Object target;

    public DialogClickListener(int classId, Object target) {
        this.$r8$classId = classId;
        this.target = target;
    }

    // Several dialogs share this listener; the class id picks the action to run on click.
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The target must have the type this class id expects, or the click throws
        // ClassCastException. The button index is ignored, so every button runs the same action.
        switch (this.$r8$classId) {
            case 0:
                ((DialogAction) this.target).perform();
                break;
            case 1:
                ((DialogCallback) this.target).invoke();
                break;
            case 2:
                ((DialogHandler) this.target).invoke();
                break;
            case 3:
                ((DialogCallback) this.target).invoke();
                break;
            case 4:
                ((DialogHandler) this.target).invoke();
                break;
            case 5:
                ((DialogTask) this.target).invoke();
                break;
            // Ids outside 0 to 5 are treated as a DialogHandler.
            default:
                ((DialogHandler) this.target).invoke();
                break;
        }
    }
}
