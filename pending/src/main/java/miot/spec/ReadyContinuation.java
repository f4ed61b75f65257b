/*
 * Continuation for MIoTClientManager.getServiceCredentials: invokeSuspend saves the resumed value,
 * ORs Integer.MIN_VALUE into state and calls getServiceCredentials with itself.
 */
package miot.spec;

import ld.c_2;

public final class ReadyContinuation extends c_2 {
    public Object result;
    public final MIoTClientManager owner;
    public int state;

    public ReadyContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.getServiceCredentials(this);
    }
}
