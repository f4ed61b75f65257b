/*
 * Base route type holding an immutable route string and an int index.
 */
package app.xiaomi.ui;

public abstract class NavRoute {
    public final int index;
    public final String route;

    public NavRoute(String str, int i) {
        this.route = str;
        this.index = i;
    }
}
