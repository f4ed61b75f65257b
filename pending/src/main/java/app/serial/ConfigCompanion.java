/*
 * Hands out SubSolsaNexSerializer.INSTANCE whenever serializer() is called.
 */
package app.serial;

public final class ConfigCompanion {
    public final oe.KSerializer serializer() {
        return SubSolsaNexSerializer.INSTANCE;
    }
}
