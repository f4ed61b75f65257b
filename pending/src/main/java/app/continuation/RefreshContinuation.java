/*
 * Carries SettingsPrefs.refresh across suspensions; invokeSuspend stores the resumed value, sets
 * the sign bit of label and re-enters refresh(null, this) on the owner.
 */
package app.continuation;

import ld.c_2;

/** Continuation of SettingsPrefs#refresh. */
public final class RefreshContinuation extends c_2 {

    public final SettingsPrefs owner;

    public RefreshContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.refresh(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;

    public Object result2;
}
