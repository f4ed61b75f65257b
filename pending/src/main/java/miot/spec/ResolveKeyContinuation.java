/*
 * Continuation for SpecStdLib.httpGet with a pendingKey string slot; on resume it stores the
 * value, sets the top bit of label and calls httpGet(null, this).
 */
package miot.spec;

import ld.c_2;

public final class ResolveKeyContinuation extends c_2 {
    public final SpecStdLib owner;
    public Object result;
    public String pendingKey;
    public int label;

    public ResolveKeyContinuation(SpecStdLib specStdLib, c_2 continuation) {
        super(continuation);
        this.owner = specStdLib;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.httpGet(null, this);
    }
}
