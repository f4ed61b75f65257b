/*
 * Keeps the suspended state of SandboxManager.execute, that is the repository, key and query, the
 * latest result and the resume label.
 */
package app.cloud.client;

import ld.ContinuationImpl;

public final class QueryContinuation extends ContinuationImpl {
    public SandboxManager repository;
    public Object result;
    public final SandboxManager owner;
    public String key;
    public String query;
    public int label;

    public QueryContinuation(SandboxManager sandboxManager, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxManager;
    }

    /**
     * Records the result, sets the sign bit of label, and calls execute again with null arguments
     * and this continuation.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, null, this);
    }
}
