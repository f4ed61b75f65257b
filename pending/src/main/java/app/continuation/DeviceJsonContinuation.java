/*
 * Carries SettingsPrefs.deviceJson across suspensions; invokeSuspend saves the resumed value, sets
 * the sign bit of label and calls deviceJson(null, this) on the owner.
 */
package app.continuation;

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo;
import app.auth2.MiotHttpClient;
import ld.c_2;

/** Continuation of SettingsPrefs#deviceJson. */
public final class DeviceJsonContinuation extends c_2 {

    public final SettingsPrefs owner;

    public DeviceJsonContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.deviceJson(null, this);
    }

    public int label;
    public Object result;

    public SettingsPrefs service;

    /**
     * count and index start at zero, and invokeSuspend changes only result and label, so these and
     * the other state fields keep their values from one resume to the next.
     */
    public int count;
    public int index;
    public MiotHttpClient deviceInfo;
    public kotlinx.serialization.json.c_2 json;
    public MIoTDeviceInfo deviceInfo2;
    public String deviceId;
    public String name;
}
