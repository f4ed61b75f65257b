/*
 * Holds the state of SettingsPrefs.serialize between suspensions; invokeSuspend stores the resumed
 * value, sets the sign bit of label and calls serialize(null, this).
 */
package app.continuation;

import app.auth2.MiotHttpClient;
import ld.c_2;

/** Continuation of SettingsPrefs#serialize. */
public final class SerializedContinuation extends c_2 {

    public final SettingsPrefs owner;

    public SerializedContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.serialize(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;

    public int count;
    public int index;
    public MiotHttpClient configStore;
    /**
     * This field's type is written fully qualified because the simple name c_2 already means the
     * imported superclass.
     */
    public kotlinx.serialization.json.c_2 json;
    public String key;
}
