/*
 * Returns the shared ChatRequestSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class ChatRequestCompanion {
    public final oe.b_2 serializer() {
        return ChatRequestSerializer.INSTANCE;
    }
}
