/*
 * Holds the resume value and label for DispatchingCollector.emit. When resumed it records the
 * value, sets the top bit of label and re-enters emit with a null item and itself as continuation.
 */
package app.agent2;

import app.coroutine.DispatchingCollector;
import jd.Continuation;
import ld.ContinuationImpl;

public final class SharedFlowEmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DispatchingCollector this$0;

    public SharedFlowEmitContinuation(DispatchingCollector dispatchingCollector, Continuation completion) {
        super(completion);
        this.this$0 = dispatchingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
