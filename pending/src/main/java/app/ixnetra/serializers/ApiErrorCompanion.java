/*
 * Returns the shared ApiErrorSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class ApiErrorCompanion {
    public final oe.b_2 serializer() {
        return ApiErrorSerializer.INSTANCE;
    }
}
