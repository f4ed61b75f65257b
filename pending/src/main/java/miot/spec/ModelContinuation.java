/*
 * Continuation for MIoTClientManager.refreshTokenIfNeeded that holds an ne.a_2 handle; on resume
 * it records the value, sets the top bit of uid and calls refreshTokenIfNeeded with itself.
 */
package miot.spec;

import ld.c_2;

public final class ModelContinuation extends c_2 {
    public ne.a_2 handle;
    public Object result;
    public final MIoTClientManager owner;
    public int uid;

    public ModelContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.uid |= Integer.MIN_VALUE;
        return this.owner.refreshTokenIfNeeded(this);
    }
}
