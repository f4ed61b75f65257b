/*
 * Keeps the state of SettingsPrefs.sync between suspensions; invokeSuspend stores the resumed
 * value, sets the sign bit of label and calls sync with this object as its only argument.
 */
package app.continuation;

import ld.c_2;

/** Continuation of SettingsPrefs#sync. */
public final class SyncContinuation extends c_2 {

    public final SettingsPrefs owner;

    public SyncContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.sync(this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;
    public SettingsPrefs nextService;
}
