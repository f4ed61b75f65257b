/*
 * Continuation for MIoTSpecParser.fetchDevice, with a name slot and two result slots;
 * invokeSuspend writes only result, sets the high bit of label and calls fetchDevice(null, this).
 */
package miot.spec;

import ld.c_2;

public final class NameContinuation extends c_2 {
    public Object result;
    public int label;
    public final MIoTSpecParser owner2;
    public Object result2;
    public String name;

    public NameContinuation(MIoTSpecParser mIoTSpecParser, c_2 continuation) {
        super(continuation);
        this.owner2 = mIoTSpecParser;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner2.fetchDevice(null, this);
    }
}
