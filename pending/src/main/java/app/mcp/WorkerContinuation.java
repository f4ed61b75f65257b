package app.mcp;

import app.continuation.Continuation;

/**
 * Resume state for PromptType.execute. invokeSuspend stores the value and re-enters execute with
 * nulls and this object.
 */
public final class WorkerContinuation extends Continuation {
    public PromptType temp;
    public Object result;
    public final PromptType outer;
    public int stateFlags;

    public WorkerContinuation(PromptType promptType, Continuation continuation) {
        super(continuation);
        outer = promptType;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit marks this continuation as being resumed
        stateFlags |= 0x80000000;
        return outer.execute(null, null, this);
    }
}
