/*
 * Holds the paused state of ContextCompactor.summarize: a saved StringBuilder, the last resume
 * value and a label. On resume it calls summarize again with null arguments and itself as
 * continuation.
 */
package app.agent.context;

import ld.ContinuationImpl;

public final class BuilderContinuation extends ContinuationImpl {
    public StringBuilder builder;
    public Object result;
    public int label;
    public final ContextCompactor this$0;

    public BuilderContinuation(ContextCompactor contextCompactor, ContinuationImpl completion) {
        super(completion);
        this.this$0 = contextCompactor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.summarize(null, null, null, this);
    }
}
