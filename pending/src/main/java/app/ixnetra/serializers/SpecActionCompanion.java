/*
 * Returns the shared SpecActionSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class SpecActionCompanion {
    public final oe.b_2 serializer() {
        return SpecActionSerializer.INSTANCE;
    }
}
