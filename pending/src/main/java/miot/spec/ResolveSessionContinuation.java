/*
 * Continuation for SpecStdLib.loadStdLib; invokeSuspend records the resumed value, sets the high
 * bit of label while keeping its lower bits, and calls loadStdLib with itself.
 */
package miot.spec;

import ld.c_2;

public final class ResolveSessionContinuation extends c_2 {
    public Object result;
    public final SpecStdLib owner;
    public SpecStdLib pending;
    public int label;

    public ResolveSessionContinuation(SpecStdLib specStdLib, c_2 continuation) {
        super(continuation);
        this.owner = specStdLib;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadStdLib(this);
    }
}
