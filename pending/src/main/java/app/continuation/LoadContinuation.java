/*
 * Resumes SettingsPrefs.loadAll: invokeSuspend records the delivered value, sets the sign bit of
 * label and calls loadAll with this object as its only argument.
 */
package app.continuation;

import ld.c_2;

/** Continuation of SettingsPrefs#loadAll. */
public final class LoadContinuation extends c_2 {

    public final SettingsPrefs owner;

    public LoadContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.loadAll(this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;
}
