/*
 * Resumes IxneTraTool.applySubAgentReload after a suspension: invokeSuspend stores the delivered
 * value, sets the sign bit of label and calls applySubAgentReload with two nulls and this object.
 */
package app.continuation;

import app.subagent.SubAgentManager;
import app.ixnetra.IxneTraTool;
import ld.c_2;

/** Continuation of IxneTraTool#applySubAgentReload. */
public final class ProcessContinuation extends c_2 {

    public final IxneTraTool owner;

    public ProcessContinuation(IxneTraTool owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.applySubAgentReload(null, null, this);
    }

    public int label;
    public Object result;

    /**
     * request and stage are public and untouched here, so they keep whatever was stored before
     * suspending.
     */
    public SubAgentManager request;
    public IxneTraTool stage;
}
