/*
 * Returns the shared TriggerConditionSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class TriggerConditionCompanion {
    public final oe.b_2 serializer() {
        return TriggerConditionSerializer.INSTANCE;
    }
}
