package com.lorlarix.osbot.ui.settings;

import androidx.compose.runtime.DisposableEffectResult;

import miuix.appcompat.app.AlertDialog;

public final class DialogDisposable implements DisposableEffectResult {
    public final AlertDialog dialog;
    public final int $r8$classId;

    /**
     * The dialog comes first here, while the click listener takes its id first.
     */
    public DialogDisposable(AlertDialog dialog, int classId) {
        this.$r8$classId = classId;
        this.dialog = dialog;
    }

    // Closes the dialog when the composition that showed it goes away.
    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        switch (this.$r8$classId) {
            case 0: {
                AlertDialog dialog = this.dialog;
                // Every id behaves the same; the check makes dispose do nothing when the dialog is
                // already closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            }
            case 1: {
                AlertDialog dialog = this.dialog;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            }
            default: {
                AlertDialog dialog = this.dialog;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            }
        }
    }
}
