/*
 * Holds the state of SettingsPrefs.updateDevice between suspensions; invokeSuspend saves the
 * resumed value, sets the sign bit of label and calls updateDevice with three nulls and this
 * object.
 */
package app.continuation;

import ld.c_2;

/** Continuation of SettingsPrefs#updateDevice. */
public final class UpdateContinuation extends c_2 {

    public final SettingsPrefs owner;

    public UpdateContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.updateDevice(null, null, null, this);
    }

    public int label;
    public Object result;

    /**
     * deviceId, payload and name are only stored here; invokeSuspend neither reads nor changes
     * them.
     */
    public String deviceId;
    public Object payload;
    public String name;
}
