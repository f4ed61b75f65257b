/*
 * Hands out SubAgentsConfigSerializer.INSTANCE whenever serializer() is called.
 */
package app.serial;

public final class ResultCompanion {
    public final oe.KSerializer serializer() {
        return SubAgentsConfigSerializer.INSTANCE;
    }
}
