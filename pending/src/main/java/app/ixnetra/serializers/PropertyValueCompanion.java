/*
 * Returns the shared PropertyValueSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class PropertyValueCompanion {
    public final oe.b_2 serializer() {
        return PropertyValueSerializer.INSTANCE;
    }
}
