/*
 * Continuation for SpecTypeLoader.loadSpecTypes with a spare loader slot in pending; on resume it
 * stores the value, sets bit 31 of label and calls loadSpecTypes with itself.
 */
package miot.spec;

import ld.c_2;

public final class ResolveChannelContinuation extends c_2 {
    public Object result;
    public final SpecTypeLoader owner;
    public SpecTypeLoader pending;
    public int label;

    public ResolveChannelContinuation(SpecTypeLoader specTypeLoader, c_2 continuation) {
        super(continuation);
        this.owner = specTypeLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadSpecTypes(this);
    }
}
