/*
 * Continuation for MIoTClientManager.logout2 that holds an ne.a_2 session slot; on resume it
 * stores the value, sets the top bit of uid and calls logout2 with itself.
 */
package miot.spec;

import ld.c_2;

public final class SpecContinuation extends c_2 {
    public Object result;
    public final MIoTClientManager owner;
    public ne.a_2 session;
    public int uid;

    public SpecContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.uid |= Integer.MIN_VALUE;
        return this.owner.logout2(this);
    }
}
