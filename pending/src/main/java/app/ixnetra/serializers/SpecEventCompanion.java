/*
 * Returns the shared SpecEventSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class SpecEventCompanion {
    public final oe.b_2 serializer() {
        return SpecEventSerializer.INSTANCE;
    }
}
