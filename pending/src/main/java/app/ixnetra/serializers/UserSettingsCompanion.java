/*
 * Returns the shared UserSettingsSerializer.INSTANCE on every call to serializer().
 */
package app.ixnetra.serializers;

public final class UserSettingsCompanion {
    public final oe.b_2 serializer() {
        return UserSettingsSerializer.INSTANCE;
    }
}
