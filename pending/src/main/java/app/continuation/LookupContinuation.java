/*
 * Holds the state of SettingsPrefs.lookup between suspensions; invokeSuspend saves the resumed
 * value, sets the sign bit of label and calls lookup(null, this) on the owner.
 */
package app.continuation;

import app.auth2.MiotHttpClient;
import ld.c_2;

/** Continuation of SettingsPrefs#lookup. */
public final class LookupContinuation extends c_2 {

    public final SettingsPrefs owner;

    public LookupContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.lookup(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;

    public MiotHttpClient deviceInfo;
    public String key;
    /**
     * service and nextService are separate slots, so two SettingsPrefs references can be held at
     * once.
     */
    public SettingsPrefs nextService;
}
