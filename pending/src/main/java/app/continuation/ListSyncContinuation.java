/*
 * Carries SettingsPrefs.listSync across suspensions; invokeSuspend stores the resumed value, sets
 * the sign bit of label and calls listSync(null, this).
 */
package app.continuation;

import java.util.List;

import app.auth2.MiotHttpClient;
import ld.c_2;

/** Continuation of SettingsPrefs#listSync. */
public final class ListSyncContinuation extends c_2 {

    public final SettingsPrefs owner;

    public ListSyncContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.listSync(null, this);
    }

    public int label;
    /**
     * result receives each resumed value, while result2 is a separate slot that invokeSuspend does
     * not overwrite.
     */
    public Object result;

    public SettingsPrefs service;

    public List items;
    public MiotHttpClient deviceInfo;
    public Object result2;
}
