/*
 * Holds the state of SettingsPrefs.delete between suspensions; invokeSuspend records the resumed
 * value and re-enters delete(null, this) on the owner.
 */
package app.continuation;

import ld.c_2;

/** Continuation of SettingsPrefs#delete. */
public final class DeleteContinuation extends c_2 {

    public final SettingsPrefs owner;

    public DeleteContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Null replaces the first argument on each resume, and nothing here fills it from the key
        // field.
        return owner.delete(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;

    public String key;
    public Object value;
    public Object value2;
}
