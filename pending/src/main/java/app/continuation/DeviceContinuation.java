/*
 * Keeps the state of SettingsPrefs.processDevice between suspensions; invokeSuspend stores the
 * resumed value, sets the sign bit of label and calls processDevice(null, this).
 */
package app.continuation;

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo;
import app.network.TokenStorage;
import ld.c_2;

/** Continuation of SettingsPrefs#processDevice. */
public final class DeviceContinuation extends c_2 {

    public final SettingsPrefs owner;
    /**
     * label2 is separate from label and invokeSuspend never touches it, so the sign-bit flag never
     * reaches it.
     */
    public int label2;

    public DeviceContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.processDevice(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;

    public String deviceId;
    public MIoTDeviceInfo deviceInfo;
    public TokenStorage json;

    public Object result2;
}
