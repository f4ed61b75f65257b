/*
 * Returns the shared DeviceInfoSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class DeviceInfoCompanion {
    public final oe.b_2 serializer() {
        return DeviceInfoSerializer.INSTANCE;
    }
}
