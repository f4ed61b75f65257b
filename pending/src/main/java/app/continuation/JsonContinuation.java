/*
 * Resumes SettingsPrefs.parseJson after a suspension: invokeSuspend stores the delivered value,
 * sets the sign bit of label and calls parseJson(null, this) on the owner.
 */
package app.continuation;

import app.auth2.MiotHttpClient;
import ld.c_2;

/** Continuation of SettingsPrefs#parseJson. */
public final class JsonContinuation extends c_2 {

    public final SettingsPrefs owner;

    public JsonContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.parseJson(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;
    public MiotHttpClient deviceInfo;
    /**
     * This field's type is written fully qualified because the simple name c_2 already refers to
     * the imported superclass.
     */
    public kotlinx.serialization.json.c_2 json;
}
