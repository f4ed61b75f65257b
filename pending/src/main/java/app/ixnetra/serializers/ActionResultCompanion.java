/*
 * Returns the shared ActionResultSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class ActionResultCompanion {
    public final oe.b_2 serializer() {
        return ActionResultSerializer.INSTANCE;
    }
}
