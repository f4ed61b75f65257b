/*
 * Holds the state of SettingsPrefs.hashPayload between suspensions; invokeSuspend saves the
 * resumed value, sets the sign bit of label and calls hashPayload with five nulls and this object.
 */
package app.continuation;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import ld.c_2;

/** Continuation of SettingsPrefs#hashPayload. */
public final class HashContinuation extends c_2 {

    public final SettingsPrefs owner;

    public HashContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws IOException, NoSuchAlgorithmException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.hashPayload(null, null, null, null, null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;
    public StringBuilder builder;
}
