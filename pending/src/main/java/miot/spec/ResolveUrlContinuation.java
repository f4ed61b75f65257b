/*
 * Continuation for the static SpecTypeLoader.fetchText with a url slot; on resume it stores the
 * value, sets bit 31 of label and calls fetchText with the loader, null and itself.
 */
package miot.spec;

import ld.c_2;

public final class ResolveUrlContinuation extends c_2 {
    public Object result;
    public final SpecTypeLoader owner;
    public String url;
    public int label;

    public ResolveUrlContinuation(SpecTypeLoader specTypeLoader, c_2 continuation) {
        super(continuation);
        this.owner = specTypeLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return SpecTypeLoader.fetchText(this.owner, null, this);
    }
}
