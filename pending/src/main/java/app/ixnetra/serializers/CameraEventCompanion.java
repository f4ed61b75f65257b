/*
 * Returns the shared CameraEventSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class CameraEventCompanion {
    public final oe.b_2 serializer() {
        return CameraEventSerializer.INSTANCE;
    }
}
