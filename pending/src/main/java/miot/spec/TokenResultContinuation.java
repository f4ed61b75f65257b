/*
 * Continuation for MIoTClientManager.refreshToken, with slots for a second manager reference, a
 * saved value and a ServiceTokenResult; invokeSuspend stores the resumed value and calls
 * refreshToken with itself.
 */
package miot.spec;

import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import ld.c_2;

public final class TokenResultContinuation extends c_2 {
    public Object result;
    public final MIoTClientManager owner;
    public MIoTClientManager owner2;
    public Object savedValue;
    public ServiceTokenResult tokenResult;
    public int label;

    public TokenResultContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit only, so a label of 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.owner.refreshToken(this);
    }
}
