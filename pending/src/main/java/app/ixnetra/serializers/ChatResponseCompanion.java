/*
 * Returns the shared ChatResponseSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class ChatResponseCompanion {
    public final oe.b_2 serializer() {
        return ChatResponseSerializer.INSTANCE;
    }
}
