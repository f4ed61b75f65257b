/*
 * Continuation for the static MIoTSpecParser.loadLibraries; on resume it stores the value, sets
 * the high bit of label and calls loadLibraries with the parser and itself.
 */
package miot.spec;

import ld.c_2;

public final class ServiceLookupContinuation extends c_2 {
    public Object result;
    public final MIoTSpecParser owner;
    public MIoTSpecParser pending;
    public int label;

    public ServiceLookupContinuation(MIoTSpecParser mIoTSpecParser, c_2 continuation) {
        super(continuation);
        this.owner = mIoTSpecParser;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MIoTSpecParser.loadLibraries(this.owner, this);
    }
}
