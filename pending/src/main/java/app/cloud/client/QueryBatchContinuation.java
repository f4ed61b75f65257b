/*
 * Keeps the suspended state of SandboxManager.executeWithArg: the repository, key, query, filter
 * and offset it carries, plus the result and label.
 */
package app.cloud.client;

import ld.ContinuationImpl;

public final class QueryBatchContinuation extends ContinuationImpl {
    public SandboxManager repository;
    public Object result;
    public final SandboxManager owner;
    public String key;
    public String query;
    public String filter;
    public int label;
    public int offset;

    public QueryBatchContinuation(SandboxManager sandboxManager, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxManager;
    }

    /**
     * Saves the result, marks label with its sign bit, and re-enters executeWithArg with null and
     * 0 placeholders and this object.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.executeWithArg(null, null, null, 0, this);
    }
}
