/*
 * Continuation for MIoTSpecParser.getDescription; on resume it saves the value, sets the top bit
 * of label and calls getDescription(null, this).
 */
package miot.spec;

import ld.c_2;

public final class EventsContinuation extends c_2 {
    public Object result;
    public final MIoTSpecParser owner;
    public int label;

    public EventsContinuation(MIoTSpecParser mIoTSpecParser, c_2 continuation) {
        super(continuation);
        this.owner = mIoTSpecParser;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getDescription(null, this);
    }
}
