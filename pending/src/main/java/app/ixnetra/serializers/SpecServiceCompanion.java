/*
 * Returns the shared SpecServiceSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class SpecServiceCompanion {
    public final oe.b_2 serializer() {
        return SpecServiceSerializer.INSTANCE;
    }
}
