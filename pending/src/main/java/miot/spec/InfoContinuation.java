/*
 * Continuation for MIoTClientManager.getUserDisplayInfo: invokeSuspend stores the resumed value,
 * sets the high bit of uid and calls getUserDisplayInfo with itself.
 */
package miot.spec;

import ld.c_2;

public final class InfoContinuation extends c_2 {
    public Object result;
    public final MIoTClientManager owner;
    public int uid;

    public InfoContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.uid |= Integer.MIN_VALUE;
        return this.owner.getUserDisplayInfo(this);
    }
}
