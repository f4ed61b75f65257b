/*
 * Returns the shared ValueListItemSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class ValueListItemCompanion {
    public final oe.b_2 serializer() {
        return ValueListItemSerializer.INSTANCE;
    }
}
