/*
 * Returns the shared DeviceStatusSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class DeviceStatusCompanion {
    public final oe.b_2 serializer() {
        return DeviceStatusSerializer.INSTANCE;
    }
}
