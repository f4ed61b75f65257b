package app.continuation;

import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo;
import ed.i_2;
import kd.a_2;
import ld.c_2;

/** Continuation of SettingsPrefs#loadDeviceInfo. */
public final class DeviceInfoContinuation extends c_2 {

    public final SettingsPrefs owner;

    public DeviceInfoContinuation(SettingsPrefs owner, c_2 cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resume. loadDeviceInfo is then entered with null arguments and this
        // frame, and a finished value is boxed below.
        this.label |= Integer.MIN_VALUE;
        // Wrap a completed value in a Result box; pass the suspension marker through.
        Object r = owner.loadDeviceInfo(null, null, this);
        return (r == a_2.COROUTINE_SUSPENDED) ? r : new i_2(r);
    }

    public int label;
    public Object result;

    public String deviceId;
    public MIoTDeviceInfo deviceInfo;
}
