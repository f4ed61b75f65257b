/*
 * Continuation for MIoTClientManager.getAssistantCapabilities, with slots for a Context, a second
 * manager reference and a MijiaAuthInfo; invokeSuspend stores the value and calls
 * getAssistantCapabilities(false, this).
 */
package miot.spec;

import android.content.Context;

import ld.c_2;

public final class LoginContinuation extends c_2 {
    public Context context;
    public Object result;
    public final MIoTClientManager owner;
    public MIoTClientManager owner2;
    public MijiaAuthInfo session;
    public int label;

    public LoginContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets bit 31, so a label of 3 becomes 0x80000003.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getAssistantCapabilities(false, this);
    }
}
