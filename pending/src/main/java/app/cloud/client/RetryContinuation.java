/*
 * Keeps the suspended state of SandboxClient.setSandboxTimeout, that is a key, the latest result
 * and the label.
 */
package app.cloud.client;

import ld.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public String key;
    public Object result;
    public final SandboxClient owner;
    public int label;

    public RetryContinuation(SandboxClient sandboxClient, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxClient;
    }

    /**
     * Stores the result, sets label's sign bit, and re-enters setSandboxTimeout with null and 0
     * placeholders and this object.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.setSandboxTimeout(null, 0, this);
    }
}
