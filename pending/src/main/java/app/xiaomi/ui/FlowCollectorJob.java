/*
 * Hands one of two lambdas to de.i0_2.v on a stored scope, using the same six state values in
 * either case. Which constructor built the job decides the lambda: variant 0 uses
 * MiAssistantCoroutine and variant 1 uses AppTaskLambda. invoke copies the job through create and
 * runs the copy's invokeSuspend with ed.w_2.a, and each path returns ed.w_2.a.
 */
package app.xiaomi.ui;

import app.auth2.MiAssistantCoroutine;
import app.coroutines.util.ComposeHelpers;
import app.ui.compose2.AppTaskLambda;

public final class FlowCollectorJob extends ld.i_2 implements sd.e_2 {
    /**
     * Set to 0 or 1 by the constructor used. create, invoke and invokeSuspend all branch on it,
     * and any value other than 0 takes the variant-1 path.
     */
    public final int variant;
    public final m0.v0_2 stateA;
    public final m0.v0_2 stateB;
    public final m0.v0_2 stateC;
    public final m0.v0_2 stateD;
    public final m0.j2_2 stateE;
    public final m0.v0_2 stateF;
    public final ie.e_2 scope;

    public FlowCollectorJob(ie.e_2 clickHandler, m0.v0_2 mutableState, m0.v0_2 mutableState2, m0.v0_2 mutableState3, m0.v0_2 mutableState4, m0.j2_2 mutableStateHolder, m0.v0_2 mutableState5, jd.d_2 continuation) {
        super(2, continuation);
        this.variant = 1;
        this.scope = clickHandler;
        this.stateA = mutableState;
        this.stateB = mutableState2;
        this.stateC = mutableState3;
        this.stateD = mutableState4;
        this.stateE = mutableStateHolder;
        this.stateF = mutableState5;
    }

    /**
     * In this variant-0 constructor the last two states are stored crosswise: the sixth argument
     * goes into stateF and the seventh into stateE. As a result stateE holds a v0_2 here.
     */
    public FlowCollectorJob(ie.e_2 clickHandler, m0.v0_2 mutableState, m0.v0_2 mutableState2, m0.v0_2 mutableState3, m0.v0_2 mutableState4, m0.v0_2 mutableState5, m0.v0_2 mutableState6, jd.d_2 continuation) {
        super(2, continuation);
        this.variant = 0;
        this.scope = clickHandler;
        this.stateA = mutableState;
        this.stateB = mutableState2;
        this.stateC = mutableState3;
        this.stateD = mutableState4;
        this.stateF = mutableState5;
        this.stateE = mutableState6;
    }

    @Override
    public final jd.d_2 create(Object obj, jd.d_2 continuation) {
        m0.j2_2 lastState = this.stateE;
        switch (this.variant) {
            case 0:
                // Passes stateF sixth and stateE seventh so the crosswise constructor puts each
                // back in its own field. Swapping them would exchange the two states in the copy.
                return new FlowCollectorJob(this.scope, this.stateA, this.stateB, this.stateC, this.stateD, this.stateF, (m0.v0_2) lastState, continuation);
            default:
                return new FlowCollectorJob(this.scope, this.stateA, this.stateB, this.stateC, this.stateD, lastState, this.stateF, continuation);
        }
    }

    @Override
    public final Object invoke(Object coroutineScope, Object completion) {
        // Each call builds a new instance for the given scope and continuation rather than reusing
        // this one, then runs it once with ed.w_2.a.
        jd.d_2 continuation = (jd.d_2) completion;
        switch (this.variant) {
            case 0:
                FlowCollectorJob flowCollectorJob = (FlowCollectorJob) create((de.e0_2) coroutineScope, continuation);
                ed.w_2 unit = ed.w_2.a;
                flowCollectorJob.invokeSuspend(unit);
                return unit;
            default:
                FlowCollectorJob flowCollectorJob2 = (FlowCollectorJob) create((de.e0_2) coroutineScope, continuation);
                ed.w_2 unit2 = ed.w_2.a;
                flowCollectorJob2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.variant;
        ed.w_2 unit = ed.w_2.a;
        ie.e_2 clickHandler = this.scope;
        switch (i) {
            case 0:
                kd.a_2 coroutineSingletons = kd.a_2.COROUTINE_SUSPENDED;
                ComposeHelpers.throwIfFailure(obj);
                // The cast holds because the variant-0 constructor stored a v0_2 in stateE.
                m0.v0_2 mutableState = (m0.v0_2) this.stateE;
                de.i0_2.v(clickHandler, null, null, new MiAssistantCoroutine(this.stateA, this.stateB, this.stateC, this.stateD, this.stateF, mutableState, null), 3);
                return unit;
            default:
                kd.a_2 coroutineSingletons2 = kd.a_2.COROUTINE_SUSPENDED;
                ComposeHelpers.throwIfFailure(obj);
                // Unlike variant 0, stateE is passed fifth and stateF last, with no cast.
                de.i0_2.v(clickHandler, null, null, new AppTaskLambda(this.stateA, this.stateB, this.stateC, this.stateD, this.stateE, this.stateF, null), 3);
                return unit;
        }
    }
}
