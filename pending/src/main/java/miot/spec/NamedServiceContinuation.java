/*
 * Continuation for the static MIoTSpecParser.parseCachedDevice; it keeps the parser, a second
 * parser slot and a pending string, and on resume calls parseCachedDevice with the parser, null
 * and itself.
 */
package miot.spec;

import ld.c_2;

public final class NamedServiceContinuation extends c_2 {
    public Object result;
    public final MIoTSpecParser owner;
    public MIoTSpecParser owner2;
    public String pending;
    public int label;

    public NamedServiceContinuation(MIoTSpecParser mIoTSpecParser, c_2 continuation) {
        super(continuation);
        this.owner = mIoTSpecParser;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MIoTSpecParser.parseCachedDevice(this.owner, null, this);
    }
}
