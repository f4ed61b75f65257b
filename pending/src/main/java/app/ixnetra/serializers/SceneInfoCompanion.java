/*
 * Returns the shared SceneInfoSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class SceneInfoCompanion {
    public final oe.b_2 serializer() {
        return SceneInfoSerializer.INSTANCE;
    }
}
