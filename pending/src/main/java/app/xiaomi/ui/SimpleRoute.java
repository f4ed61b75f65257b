/*
 * A NavRoute whose route string and index both come from the caller.
 */
package app.xiaomi.ui;

public final class SimpleRoute extends NavRoute {
    public SimpleRoute(String str, int i) {
        super(str, i);
    }
}
