/*
 * Resumes SettingsPrefs.fetchDevice: invokeSuspend stores the delivered value, sets the sign bit
 * of label and calls fetchDevice with null for both ordinary arguments and this object.
 */
package app.continuation;

import ld.c_2;

/** Continuation of SettingsPrefs#fetchDevice. */
public final class FetchContinuation extends c_2 {

    public final SettingsPrefs owner;

    public FetchContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.fetchDevice(null, null, this);
    }

    public int label;
    public Object result;

    public String deviceId;
}
