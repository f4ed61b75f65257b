/*
 * Holds the resume state for a suspended PermissionManager.requestConsent call. On resume,
 * invokeSuspend records the result and calls requestConsent again with this object, passing null
 * for the other two arguments.
 */
package app.permission;

import ld.c_2;

public final class LoadContinuation extends c_2 {
    public ConsentRequest cache;
    public String key;
    public final PermissionManager owner;
    public int state;
    public Object result;

    public LoadContinuation(PermissionManager owner, c_2 $completion) {
        super($completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        this.result = p1;
        // Flag the call as a resumption before re-entering the suspend function.
        this.state |= Integer.MIN_VALUE;
        return owner.requestConsent(null, null, this);
    }
}
