/*
 * Supplies a new xc.g_2 instance on every call to get.
 */
package app.di;

public final class ComponentProvider implements bd.d_2 {
    @Override
    public final Object get() {
        return new xc.g_2();
    }
}
