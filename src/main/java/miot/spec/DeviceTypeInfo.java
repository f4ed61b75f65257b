/*
 * Value object for a device type: a description map plus lists of required and optional services,
 * with equality, hashing and a readable string form over all three.
 */
package miot.spec;

import java.util.List;
import java.util.Map;

public final class DeviceTypeInfo {
    public final Map description;
    public final List optionalServices;
    public final List requiredServices;

    /**
     * Stores the given collections without copying them, so later changes to them show up in this
     * object's equals, hashCode and toString.
     */
    public DeviceTypeInfo(Map description, List requiredServices, List optionalServices) {
        this.description = description;
        this.requiredServices = requiredServices;
        this.optionalServices = optionalServices;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceTypeInfo)) {
            return false;
        }
        DeviceTypeInfo deviceTypeInfo = (DeviceTypeInfo) obj;
        // Compares the three fields in order and stops at the first mismatch; a null field throws
        // NullPointerException here, because equals is called on it directly.
        return this.description.equals(deviceTypeInfo.description) && this.requiredServices.equals(deviceTypeInfo.requiredServices) && this.optionalServices.equals(deviceTypeInfo.optionalServices);
    }

    @Override
    public final int hashCode() {
        // Equals 31*(31*h(description)+h(required))+h(optional); for example, hashes 1, 2 and 3
        // give 31*(31+2)+3 = 1026.
        return this.optionalServices.hashCode() + (this.requiredServices.hashCode() + this.description.hashCode() * 31) * 31;
    }

    @Override
    public final String toString() {
        return "DeviceTypeInfo(description=" + this.description + ", requiredServices=" + this.requiredServices + ", optionalServices=" + this.optionalServices + ")";
    }
}
