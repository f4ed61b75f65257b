/*
 * Continuation for the static SpecStdLib.fetchStdEx; the final field pending holds the library
 * passed to the constructor, and on resume it sets the top bit of label and calls
 * fetchStdEx(pending, null, this).
 */
package miot.spec;

import ld.c_2;

public final class ResolveAccountContinuation extends c_2 {
    public Object result;
    public SpecStdLib owner;
    public int label;
    public final SpecStdLib pending;

    public ResolveAccountContinuation(SpecStdLib specStdLib, c_2 continuation) {
        super(continuation);
        this.pending = specStdLib;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return SpecStdLib.fetchStdEx(this.pending, null, this);
    }
}
