/*
 * Returns the shared CameraInfoSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class CameraInfoCompanion {
    public final oe.b_2 serializer() {
        return CameraInfoSerializer.INSTANCE;
    }
}
