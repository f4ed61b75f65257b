/*
 * Returns the shared DeviceCommandSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class DeviceCommandCompanion {
    public final oe.b_2 serializer() {
        return DeviceCommandSerializer.INSTANCE;
    }
}
