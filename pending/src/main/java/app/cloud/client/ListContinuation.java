/*
 * Keeps the suspended state of SandboxManager.getOrCreateSandbox: the cursor, items and page
 * values, the latest result and the label.
 */
package app.cloud.client;

import ne.a_2;
import ld.ContinuationImpl;

public final class ListContinuation extends ContinuationImpl {
    public Object cursor;
    public Object items;
    public a_2 page;
    public Object result;
    public final SandboxManager owner;
    public int label;

    public ListContinuation(SandboxManager sandboxManager, ContinuationImpl completion) {
        super(completion);
        this.owner = sandboxManager;
    }

    /**
     * The resumption stores the result, sets label's sign bit and calls getOrCreateSandbox again
     * with a null argument and this continuation.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getOrCreateSandbox(null, this);
    }
}
