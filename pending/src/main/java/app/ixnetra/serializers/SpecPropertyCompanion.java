/*
 * Returns the shared SpecPropertySerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class SpecPropertyCompanion {
    public final oe.b_2 serializer() {
        return SpecPropertySerializer.INSTANCE;
    }
}
