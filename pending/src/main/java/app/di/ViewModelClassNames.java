/*
 * Reports the fully qualified class names of the nine ViewModels this component can build, as a
 * read-only set of strings.
 */
package app.di;

import java.util.ArrayList;

public final class ViewModelClassNames implements
        ActivityInjector,
        xc.a_2,
        xc.f_2,
        ad.a_2 {
    public final app.di.AppComponent appComponent;

    public final app.di.SubComponent subComponent;

    public ViewModelClassNames(app.di.AppComponent appComponent,
            app.di.SubComponent subComponent) {
        this.appComponent = appComponent;
        this.subComponent = subComponent;
    }

    @Override
    public final java.util.Set<String> a() {
            // The capacity of 9 matches the nine names added below, so the list never has to grow;
            // the names match, one for one, the nine classes keyed in ViewModelHolder.factory.
            ArrayList<String> result = new ArrayList<String>(9);
            result.add( "com.lorlarix.osbot.ui.settings.AccountViewModel");
            result.add( "com.lorlarix.osbot.ui.agent.AgentListViewModel");
            result.add( "com.lorlarix.osbot.ui.settings.call.CallRecordsViewModel");
            result.add( "com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel");
            result.add( "com.lorlarix.osbot.ui.chat.ChatViewModel");
            result.add( "com.lorlarix.osbot.ui.settings.CredentialManagementViewModel");
            result.add( "com.lorlarix.osbot.ui.settings.RNAppManagementViewModel");
            result.add( "com.lorlarix.osbot.ui.settings.SettingsViewModel");
            result.add( "com.lorlarix.osbot.ui.settings.ToolManagementViewModel");
            // The size picks the cheapest read-only set: empty for 0, a singleton for 1, and
            // otherwise an unmodifiable HashSet copy in which duplicate names would collapse. With
            // nine names, the default branch is the one that runs.
            switch (result.size()) {
                case 0:
                    return java.util.Collections.emptySet();
                case 1:
                    return java.util.Collections.singleton(result.get(0));
                default:
                    return java.util.Collections.unmodifiableSet(new java.util.HashSet<String>(result));
            }
    }
}
