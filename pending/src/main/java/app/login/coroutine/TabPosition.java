/*
 * Four constants whose values() array is passed once to bg.e_2.V, and getEntries returns that
 * result.
 */
package app.login.coroutine;

public enum TabPosition {
    TOP,
    MIDDLE,
    BOTTOM,
    SINGLE;

    private static final md.a_2 entries = bg.e_2.V(values());

    public static md.a_2 getEntries() {
        return entries;
    }
}
