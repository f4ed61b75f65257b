/*
 * Continuation for MIoTClientManager.isAuthenticated2; on resume it keeps the value in result,
 * sets the top bit of session without changing its other bits, and calls isAuthenticated2 with
 * itself.
 */
package miot.spec;

import ld.c_2;

public final class ListContinuation extends c_2 {
    public Object result;
    public final MIoTClientManager owner;
    public int session;

    public ListContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.session |= Integer.MIN_VALUE;
        return this.owner.isAuthenticated2(this);
    }
}
