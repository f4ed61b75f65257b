/*
 * Returns the shared ChatMessageSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class ChatMessageCompanion {
    public final oe.b_2 serializer() {
        return ChatMessageSerializer.INSTANCE;
    }
}
