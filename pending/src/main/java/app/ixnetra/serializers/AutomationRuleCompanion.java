/*
 * Returns the shared AutomationRuleSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class AutomationRuleCompanion {
    public final oe.b_2 serializer() {
        return AutomationRuleSerializer.INSTANCE;
    }
}
