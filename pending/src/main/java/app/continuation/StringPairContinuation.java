/*
 * Resumes SettingsPrefs.pairStrings: invokeSuspend records the delivered value, sets the sign bit
 * of label and calls pairStrings(null, this) on the owner.
 */
package app.continuation;

import ld.c_2;

/** Continuation of SettingsPrefs#pairStrings. */
public final class StringPairContinuation extends c_2 {

    public final SettingsPrefs owner;

    public StringPairContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.pairStrings(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;
    /**
     * value and name keep their contents across resumes, since only result and label change here.
     */
    public String value;
    public String name;

}
