/*
 * Tracks whether a text toolbar popup is shown by keeping its ToolbarState in popupState, which
 * starts as null. b stores a new state, hide clears it, and a reports Shown exactly when a state
 * is held.
 */
package app.chat.ui;

import app.ui.compose2.j0_2;
import d1.d_2;
import app.task.coroutine.c1_2;
import app.task.coroutine.p_2;
import app.task.coroutine.q0_2;
import sd.a_2;
import app.platform.h2_2;
import app.platform.j2_2;

public final class PopupController implements h2_2 {
    public final c1_2 popupState = p_2.I(null, q0_2.o);

    @Override
    public final j2_2 a() {
        return this.popupState.getValue() != null ? j2_2.Shown : j2_2.Hidden;
    }

    @Override
    public final void b(d_2 copyText, a_2 editSelection, j0_2 selectAll, j0_2 pasteText, j0_2 pasteOrSelectAll) {
        // Only copyText, editSelection and pasteOrSelectAll are kept; selectAll and pasteText are
        // dropped.
        this.popupState.setValue(new ToolbarState(copyText, editSelection, pasteOrSelectAll));
    }

    @Override
    public final void hide() {
        this.popupState.setValue(null);
    }
}
