/*
 * Keeps the paused state of ContextCompactor.compact, which is two lists plus an int and a double.
 * On resume it calls compact again with null and zero arguments and itself as continuation.
 */
package app.agent.context;

import java.util.List;
import ld.ContinuationImpl;

public final class StreamingTokenContinuation extends ContinuationImpl {
    public List sourceList;
    public List targetList;
    public int savedInt;
    public double savedDouble;
    public Object result;
    public int label;
    public final ContextCompactor this$0;

    public StreamingTokenContinuation(ContextCompactor contextCompactor, ContinuationImpl completion) {
        super(completion);
        this.this$0 = contextCompactor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the top bit, so a label of 1 becomes
        // Integer.MIN_VALUE + 1 with its low bits intact.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.compact(null, 0, 0.0d, null, null, this);
    }
}
