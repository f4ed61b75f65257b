/*
 * Returns the shared SpecInstanceSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class SpecInstanceCompanion {
    public final oe.b_2 serializer() {
        return SpecInstanceSerializer.INSTANCE;
    }
}
