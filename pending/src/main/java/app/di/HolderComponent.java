package app.di;

/**
 * Holds only the app component and keeps no other state.
 */
public final class HolderComponent implements app.events.EventServiceInjector,
        app.events.EventServiceEntryPoint,
        ad.a_2 {
    public final app.di.AppComponent appComponent;

    public HolderComponent(app.di.AppComponent appComponent) {
        this.appComponent = appComponent;
    }
}
