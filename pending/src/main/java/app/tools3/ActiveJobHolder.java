package app.tools3;

import app.auth.a0_2;
import app.auth.g0;
import app.auth.s0_2;

public final class ActiveJobHolder {

    /**
     * Volatile so a job set on one thread is seen by readers on others.
     */
    public volatile ae.o activeJob;
    public final s0_2 activeJobCancelRequested = g0.b(Boolean.FALSE);
    public final a0_2 activeJobCancelRequestedFlow = g0.d(this.activeJobCancelRequested);

    public final void reset() {
        this.activeJob = null;
        this.activeJobCancelRequested.i(null, false);
    }
}
