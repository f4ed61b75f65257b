/*
 * A one-shot suspend lambda that updates UI flags without ever suspending. When dismissing is true
 * it calls f_2.a on the dialog controller and clears loadingFlag. Otherwise it tests u_2.P on
 * listState.a.k: a true result hides visibleFlag, and a false result shows it and sets
 * pendingFlag.
 */
package app.chat.ui;

import app.coroutines.util.ComposeHelpers;
import app.size.ChatInputKt;
import be.u_2;
import c1.f_2;
import ed.Unit;
import h2.v_2;
import jd.Continuation;
import kd.CoroutineSingletons;
import ld.SuspendLambda;
import app.task.coroutine.v0_2;
import sd.Function2;

public final class SyncFlagLambda extends SuspendLambda implements Function2 {
    public final boolean dismissing;
    public final f_2 dialogController;
    public final v0_2 loadingFlag;
    public final v_2 listState;
    public final v0_2 pendingFlag;
    public final v0_2 visibleFlag;

    /**
     * The parameters map in order: focusHandle goes to dialogController, textValue to listState,
     * and the three mutable states to loadingFlag, visibleFlag and pendingFlag.
     */
    public SyncFlagLambda(boolean z, f_2 focusHandle, v_2 textValue, v0_2 mutableState, v0_2 mutableState2, v0_2 mutableState3, Continuation continuation) {
        super(2, continuation);
        this.dismissing = z;
        this.dialogController = focusHandle;
        this.listState = textValue;
        this.loadingFlag = mutableState;
        this.visibleFlag = mutableState2;
        this.pendingFlag = mutableState3;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SyncFlagLambda) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The copy shares the same captured objects, so every run updates the same flags.
        return new SyncFlagLambda(this.dismissing, this.dialogController, this.listState, this.loadingFlag, this.visibleFlag, this.pendingFlag, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ComposeHelpers.throwIfFailure(obj);
        // The dismissing check comes first, so while dismissing, visibleFlag and pendingFlag are
        // left unchanged whatever listState holds.
        if (this.dismissing) {
            f_2.a(this.dialogController);
            this.loadingFlag.setValue(Boolean.FALSE);
        } else if (u_2.P(this.listState.a.k)) {
            ChatInputKt.setFlag(this.visibleFlag, false);
        } else {
            ChatInputKt.setFlag(this.visibleFlag, true);
            // pendingFlag is only ever set to true here; this lambda never clears it.
            this.pendingFlag.setValue(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
