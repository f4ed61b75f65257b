/*
 * Continuation for MIoTClientManager.resetForRetry with an ne.d_2 session slot; on resume it
 * stores the value, sets the top bit of label and calls resetForRetry with itself.
 */
package miot.spec;

import ld.c_2;

public final class PropertiesContinuation extends c_2 {
    public Object result;
    public ne.d_2 session;
    public final MIoTClientManager owner;
    public int label;

    public PropertiesContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resetForRetry(this);
    }
}
