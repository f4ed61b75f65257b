/*
 * Returns the shared ApiResponseSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class ApiResponseCompanion {
    public final oe.b_2 serializer() {
        return ApiResponseSerializer.INSTANCE;
    }
}
