/*
 * Carries SettingsPrefs.loadConfig across suspensions: invokeSuspend saves the incoming value,
 * sets the sign bit of label and calls loadConfig again with null for both ordinary arguments plus
 * this object.
 */
package app.continuation;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import app.auth2.MiotHttpClient;
import ld.c_2;

/** Continuation of SettingsPrefs#loadConfig. */
public final class ConfigContinuation extends c_2 {

    public final SettingsPrefs owner;

    public ConfigContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) throws IOException, NoSuchAlgorithmException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.loadConfig(null, null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;
    public MiotHttpClient configStore;
    public SettingsPrefs nextService;
    public Object result2;
    public SettingsPrefs previousService;
    public Object config;
    public Object response;
}
