/*
 * Returns the shared AuthTokenSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class AuthTokenCompanion {
    public final oe.b_2 serializer() {
        return AuthTokenSerializer.INSTANCE;
    }
}
