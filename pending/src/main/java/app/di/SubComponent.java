/*
 * Keeps the AppComponent it was built from, plus a provider made by passing a new
 * ComponentProvider to bd.b_2.a.
 */
package app.di;

public final class SubComponent implements yc.a_2,
        yc.e_2,
        ad.a_2 {
    public final app.di.SubComponent self = this;
    public final app.di.AppComponent appComponent;
    public final bd.d_2 provider;

    public SubComponent(app.di.AppComponent appComponent) {
        this.appComponent = appComponent;
        this.provider = bd.b_2.a(new ComponentProvider());
    }
}
