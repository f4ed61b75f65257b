/*
 * Continuation for MIoTClientManager.saveDeviceFilterConfig that holds a DeviceFilterConfig slot;
 * on resume it stores the value and calls the method again with a null config and itself.
 */
package miot.spec;

import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig;

import ld.c_2;

public final class DeviceFilterContinuation extends c_2 {
    public DeviceFilterConfig filter;
    public Object result;
    public final MIoTClientManager owner;
    public int label;

    public DeviceFilterContinuation(MIoTClientManager mIoTClientManager, c_2 continuation) {
        super(continuation);
        this.owner = mIoTClientManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing with Integer.MIN_VALUE sets bit 31 only.
        this.label |= Integer.MIN_VALUE;
        return this.owner.saveDeviceFilterConfig(null, this);
    }
}
