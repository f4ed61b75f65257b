/*
 * Continuation for MIoTClientManager.saveSpecFilterConfig; on resume it stores the value, sets the
 * top bit of uid and calls that method again with null and itself.
 */
package miot.spec;

import ld.c_2;

public final class ActionsContinuation extends c_2 {
    public Object result;
    public final MIoTClientManager owner;
    public int uid;

    public ActionsContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.uid |= Integer.MIN_VALUE;
        return this.owner.saveSpecFilterConfig(null, this);
    }
}
