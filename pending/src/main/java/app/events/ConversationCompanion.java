/*
 * serializer() returns the shared OSEventSerializer.INSTANCE each time.
 */
package app.events;

public final class ConversationCompanion {

    public final oe.b_2 serializer() {
        return OSEventSerializer.INSTANCE;
    }
}
