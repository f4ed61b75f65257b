/*
 * Returns the shared HomeInfoSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class HomeInfoCompanion {
    public final oe.b_2 serializer() {
        return HomeInfoSerializer.INSTANCE;
    }
}
