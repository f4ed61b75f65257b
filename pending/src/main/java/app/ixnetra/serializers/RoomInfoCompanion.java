/*
 * Returns the shared RoomInfoSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class RoomInfoCompanion {
    public final oe.b_2 serializer() {
        return RoomInfoSerializer.INSTANCE;
    }
}
