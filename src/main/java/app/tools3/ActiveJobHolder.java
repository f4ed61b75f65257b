/*
 * Tracks the running coroutine Job and a cancel-requested flag; the flag is exposed read-only
 * through activeJobCancelRequestedFlow, and reset clears both.
 */
package app.tools3;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ActiveJobHolder {

    /**
     * Volatile, so a job set on one thread is seen by others.
     */
    public volatile Job activeJob;
    public final MutableStateFlow<Boolean> activeJobCancelRequested = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    public final StateFlow<Boolean> activeJobCancelRequestedFlow = FlowKt.asStateFlow(this.activeJobCancelRequested);

    /**
     * StateFlow ignores a value equal to the current one, so collectors see a change only if the
     * flag was true.
     */
    public final void reset() {
        this.activeJob = null;
        this.activeJobCancelRequested.setValue(false);
    }
}
