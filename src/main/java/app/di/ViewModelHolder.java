/*
 * Groups the factories for one ViewModel scope: five memoized chat helpers (indices 5–9) that are
 * shared within the holder, and nine unmemoized ViewModel factories. The static factory method
 * turns an AppComponent into a ViewModelProvider.Factory that builds a new holder on each create
 * call and picks the ViewModel factory by class.
 */
package app.di;

public final class ViewModelHolder implements dagger.hilt.internal.GeneratedComponent {
    /**
     * Index 6, the AgentEventProcessor.
     */
    public javax.inject.Provider chatRouteProvider;

    /**
     * Index 5, the ChatResourceManager.
     */
    public javax.inject.Provider chatProvider;

    /**
     * Index 8, the VoiceSession.
     */
    public javax.inject.Provider settingsProvider;

    /**
     * Index 9, the VoiceRecognizer.
     */
    public javax.inject.Provider scopeProvider;

    /**
     * Index 7, the ChatCoordinator.
     */
    public javax.inject.Provider toolProvider;

    /**
     * Index 10, which builds a new CredentialManagementViewModel on each get despite the field's
     * name.
     */
    public ViewModelFactory credentialProvider;

    /**
     * Index 11, which builds a RNAppManagementViewModel.
     */
    public ViewModelFactory rnAppProvider;

    public ViewModelFactory settingsViewModelFactory;

    public ViewModelFactory toolManagementFactory;

    public ViewModelFactory chatViewModelFactory;

    public ViewModelFactory agentListViewModelFactory;

    public ViewModelFactory callSettingsViewModelFactory;

    public ViewModelFactory callRecordsViewModelFactory;

    public ViewModelFactory accountViewModelFactory;

    /** One holder per ViewModel, as Hilt builds one ViewModel component each. */
    public ViewModelHolder(app.di.AppComponent appComponent) {
        // Each factory is handed this holder, so helper lookups from cases 4, 7 and 8 land on
        // these same memoized providers. Nothing is built until a get call, so the order of these
        // assignments does not matter.
        chatRouteProvider = dagger.internal.DoubleCheck.provider(new ViewModelFactory(appComponent, this, 6));
        chatProvider = dagger.internal.DoubleCheck.provider(new ViewModelFactory(appComponent, this, 5));
        settingsProvider = dagger.internal.DoubleCheck.provider(new ViewModelFactory(appComponent, this, 8));
        scopeProvider = dagger.internal.DoubleCheck.provider(new ViewModelFactory(appComponent, this, 9));
        toolProvider = dagger.internal.DoubleCheck.provider(new ViewModelFactory(appComponent, this, 7));
        // The ViewModel factories stay unwrapped, so each get builds a new ViewModel.
        accountViewModelFactory = new ViewModelFactory(appComponent, this, 0);
        agentListViewModelFactory = new ViewModelFactory(appComponent, this, 1);
        callRecordsViewModelFactory = new ViewModelFactory(appComponent, this, 2);
        callSettingsViewModelFactory = new ViewModelFactory(appComponent, this, 3);
        chatViewModelFactory = new ViewModelFactory(appComponent, this, 4);
        credentialProvider = new ViewModelFactory(appComponent, this, 10);
        rnAppProvider = new ViewModelFactory(appComponent, this, 11);
        settingsViewModelFactory = new ViewModelFactory(appComponent, this, 12);
        toolManagementFactory = new ViewModelFactory(appComponent, this, 13);
    }

    /** The ViewModel factory of the activities: each ViewModel from a new holder, by class name. */
    public static androidx.lifecycle.ViewModelProvider.Factory factory(app.di.AppComponent appComponent) {
        return new androidx.lifecycle.ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends androidx.lifecycle.ViewModel> T create(Class<T> modelClass) {
                // A new holder for each create call means that two ViewModels never share chat
                // helpers; every ChatViewModel gets its own ChatResourceManager, VoiceSession and
                // the rest.
                ViewModelHolder holder = new ViewModelHolder(appComponent);
                java.util.Map<Class<?>, ViewModelFactory> map = new java.util.HashMap<>();
                map.put(com.lorlarix.osbot.ui.settings.AccountViewModel.class, holder.accountViewModelFactory);
                map.put(com.lorlarix.osbot.ui.agent.AgentListViewModel.class, holder.agentListViewModelFactory);
                map.put(com.lorlarix.osbot.ui.settings.call.CallRecordsViewModel.class, holder.callRecordsViewModelFactory);
                map.put(com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel.class, holder.callSettingsViewModelFactory);
                map.put(com.lorlarix.osbot.ui.chat.ChatViewModel.class, holder.chatViewModelFactory);
                map.put(com.lorlarix.osbot.ui.settings.CredentialManagementViewModel.class, holder.credentialProvider);
                map.put(com.lorlarix.osbot.ui.settings.RNAppManagementViewModel.class, holder.rnAppProvider);
                map.put(com.lorlarix.osbot.ui.settings.SettingsViewModel.class, holder.settingsViewModelFactory);
                map.put(com.lorlarix.osbot.ui.settings.ToolManagementViewModel.class, holder.toolManagementFactory);
                // The lookup matches the class exactly, so a subclass of a listed ViewModel is not
                // found and reaches the IllegalArgumentException.
                ViewModelFactory factory = map.get(modelClass);
                if (factory != null) return (T) factory.get();
                throw new IllegalArgumentException("No ViewModel " + modelClass.getName());
            }
        };
    }
}
