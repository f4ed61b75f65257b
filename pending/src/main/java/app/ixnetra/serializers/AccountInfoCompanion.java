/*
 * Returns the shared AccountInfoSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class AccountInfoCompanion {
    public final oe.b_2 serializer() {
        return AccountInfoSerializer.INSTANCE;
    }
}
