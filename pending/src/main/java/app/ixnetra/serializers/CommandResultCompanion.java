/*
 * Returns the shared CommandResultSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class CommandResultCompanion {
    public final oe.b_2 serializer() {
        return CommandResultSerializer.INSTANCE;
    }
}
