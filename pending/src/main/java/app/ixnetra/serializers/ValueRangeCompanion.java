/*
 * Returns the shared ValueRangeSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class ValueRangeCompanion {
    public final oe.b_2 serializer() {
        return ValueRangeSerializer.INSTANCE;
    }
}
