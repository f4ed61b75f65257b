/*
 * Resumes IxneTraTool.reloadSubAgent after a suspension by saving the delivered value, setting the
 * sign bit of label and calling reloadSubAgent(null, this) on the owning tool.
 */
package app.continuation;

import android.content.Context;
import app.ixnetra.IxneTraTool;
import ld.c_2;

/** Continuation of IxneTraTool#reloadSubAgent. */
public final class ContextContinuation extends c_2 {

    public final IxneTraTool owner;

    public ContextContinuation(IxneTraTool owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.reloadSubAgent(null, this);
    }

    public int label;
    public Object result;

    /**
     * Nothing in this class reads or writes context or stage, so their values are set and read
     * only by code outside it.
     */
    public Context context;
    public IxneTraTool stage;
}
