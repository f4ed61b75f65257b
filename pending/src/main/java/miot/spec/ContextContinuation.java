/*
 * Continuation for MIoTClientManager.getSpecParser, with slots for a Context, an ne.a_2 handle and
 * the resumed value; invokeSuspend records the value, sets the top bit of session and calls
 * getSpecParser again.
 */
package miot.spec;

import android.content.Context;

import ld.c_2;

public final class ContextContinuation extends c_2 {
    public ne.a_2 handle;
    public Object result;
    public final MIoTClientManager owner;
    public int session;
    public Context sign;

    public ContextContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.session |= Integer.MIN_VALUE;
        return this.owner.getSpecParser(this);
    }
}
