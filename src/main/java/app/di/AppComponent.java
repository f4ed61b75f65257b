/*
 * Serves as the application-wide dependency graph. Nearly every binding is a DependencyFactory
 * keyed by an integer index and wrapped in DoubleCheck, so it is built on the first get and then
 * shared for the life of this component. The entry-point methods here, and the injectors in
 * HolderComponent and ViewModelFactory, read these public fields, call get and cast to the type
 * they need. The tool registry and agent manager bindings are DelegateFactory shells created early
 * and bound to indices 5 and 4 partway through the constructor, so nothing may read them until the
 * constructor has finished.
 */
package app.di;

/**
 * Holds every provider as a field set once in the constructor; most come from createFlow with an
 * index, and toolRegistryProvider and agentManagerProvider get their delegate later.
 */
public final class AppComponent implements dagger.hilt.components.SingletonComponent,
        app.timer.TimerInjector,
        app.credential.CredentialEntryPoint,
        app.component.ComponentEntryPoint,
        app.component.ReactInstanceHolderEntryPoint,
        app.component.ServiceCredentials,
        app.component.CallRecordManagerEntryPoint,
        app.component.ToolRegistryEntryPoint,
        com.lorlarix.osbot.ui.settings.UpdateSettingsViewModel,
        com.lorlarix.osbot.ui.settings.SettingsEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
    public final app.di.AppComponent self = this;
    /**
     * Supplies the application Context; ViewModelFactory unwraps it through
     * ApplicationContextModule_ProvideContextFactory.provideContext.
     */
    public final dagger.hilt.android.internal.modules.ApplicationContextModule module;
    public final javax.inject.Provider appDatabaseProvider;

    public final javax.inject.Provider timerRepositoryProvider;

    public final javax.inject.Provider timerSchedulerProvider;

    public final javax.inject.Provider accountRepositoryProvider;

    public final javax.inject.Provider serviceTokenHttpClientProvider;

    public final javax.inject.Provider dynHttpClientProvider;

    public final javax.inject.Provider providerRouterProvider;

    public final javax.inject.Provider llmClientProvider;

    public final javax.inject.Provider settingsDataStoreProvider;

    public final javax.inject.Provider volcTokenProviderProvider;

    public final javax.inject.Provider volcTtsEngineProvider;

    public final javax.inject.Provider activeJobHolderProvider;

    public final javax.inject.Provider timerToolProvider;

    public final javax.inject.Provider smsEventToolProvider;

    public final javax.inject.Provider callSettingsProvider;

    public final javax.inject.Provider manageCallEventToolProvider;

    public final javax.inject.Provider mcpManagerProvider;

    public final javax.inject.Provider httpClientProvider;

    public final javax.inject.Provider personalMcpManagerProvider;

    public final javax.inject.Provider appToolManagerProvider;

    public final javax.inject.Provider promptManagerProvider;

    public final javax.inject.Provider sandboxClientProvider;

    public final javax.inject.Provider sandboxMcpBridgeProvider;

    public final javax.inject.Provider sandboxManagerProvider;

    public final javax.inject.Provider credentialManagerProvider;

    public final javax.inject.Provider credentialStoreProvider;

    public final javax.inject.Provider messageRepositoryProvider;

    public final javax.inject.Provider memoryManagerProvider;

    public final javax.inject.Provider profileManagerProvider;

    /**
     * A DelegateFactory instead of a plain provider: the field exists from creation but forwards
     * get to provider(5) only once setDelegate has run, and until then get throws
     * IllegalStateException.
     */
    public final dagger.internal.DelegateFactory toolRegistryProvider;

    /**
     * The same kind of shell as toolRegistryProvider, bound to provider(4). It is read by the
     * application injector and by ViewModelFactory cases 1 and 4.
     */
    public final dagger.internal.DelegateFactory agentManagerProvider;

    public final javax.inject.Provider toolHeatStoreProvider;

    public final javax.inject.Provider toolHeatPolicyProvider;

    public final javax.inject.Provider toolExecutorProvider;

    public final javax.inject.Provider llmAgentProvider;

    public final javax.inject.Provider subAgentManagerProvider;

    public final javax.inject.Provider llmSettingsRepositoryProvider;

    public final javax.inject.Provider rnCodeGeneratorProvider;

    public final javax.inject.Provider rnBundleManagerProvider;

    public final javax.inject.Provider rnAppRepositoryProvider;

    public final javax.inject.Provider callDatabaseProvider;

    public final javax.inject.Provider callRecordManagerProvider;

    public final javax.inject.Provider dialPhoneToolProvider;

    public final javax.inject.Provider hangupPhoneToolProvider;

    public final javax.inject.Provider messageBusProvider;

    public final javax.inject.Provider permissionManagerProvider;

    public final javax.inject.Provider conversationManagerProvider;

    public final javax.inject.Provider conversationFlowsProvider;

    public final javax.inject.Provider conversationRunnerProvider;

    public final javax.inject.Provider smsKeywordWhitelistProvider;

    /**
     * Despite its name, HolderComponent casts this binding (index 49) to SmsWhitelistFilter.
     */
    public final javax.inject.Provider pushToken;

    public final javax.inject.Provider accessHttpClientProvider;

    public final javax.inject.Provider accessClientProvider;

    /**
     * Holds index 51, which gatewayTransport returns as a SettingsState.
     */
    public final javax.inject.Provider searchIndex;

    /**
     * Holds index 54, which reactInstanceHolder returns as a ReactInstanceHolder.
     */
    public final javax.inject.Provider keyStore;

    public final javax.inject.Provider versionCheckerProvider;

    public final javax.inject.Provider preferenceKeysProvider;

    /**
     * Holds index 55, which both bannerStore() and otaUpdateManager() return as an OtaManager, so
     * the two calls share one instance.
     */
    public final javax.inject.Provider bannerStore;

    /**
     * Holds index 58, which HolderComponent and ViewModelFactory cast to ChatAgentService.
     */
    public final javax.inject.Provider chatSession;

    /**
     * Holds index 59, which is cast to IslandNotifier for the foreground service and for
     * ChatResourceManager.
     */
    public final javax.inject.Provider streamClient;

    /**
     * Holds index 60, which ViewModelFactory case 9 casts to AsrEngineProvider.
     */
    public final javax.inject.Provider sessionBinder;

    /**
     * Wraps a DependencyFactory for the index in DoubleCheck, so the first get builds the object
     * and every later get returns that same object. For example, provider(2) backs
     * appDatabaseProvider, and only the index tells DependencyFactory what to build.
     */
    private javax.inject.Provider provider(int id) {
        return dagger.internal.DoubleCheck.provider(new DependencyFactory(this, id));
    }

    /**
     * Fills four fields of the application object from the shared singletons. The field names do
     * not follow the casts: accountViewModel receives the TimerScheduler and callSettingsViewModel
     * the AgentManager. Reading agentManagerProvider works here only because the constructor has
     * already bound it.
     */
    @Override
    public void injectOSbotApplication(com.lorlarix.osbot.OSbotApplication app) {
        app.accountViewModel = (app.timer.TimerScheduler) timerSchedulerProvider.get();
        app.accountRepository = (app.agent2.AccountRepository) accountRepositoryProvider.get();
        app.callSettingsViewModel = (agent.AgentManager) agentManagerProvider.get();
        app.subAgentManager = (app.subagent.SubAgentManager) subAgentManagerProvider.get();
    }

    @Override
    public app.browser.CredentialManager credentialManager() {
        return (app.browser.CredentialManager) credentialManagerProvider.get();
    }

    @Override
    public app.subagent.SubAgentManager subAgentManager() {
        return (app.subagent.SubAgentManager) subAgentManagerProvider.get();
    }

    /**
     * This binding is served by the keyStore field.
     */
    @Override
    public app.rn.ReactInstanceHolder reactInstanceHolder() {
        return (app.rn.ReactInstanceHolder) keyStore.get();
    }

    /**
     * Returns the SettingsState held in the searchIndex field.
     */
    @Override
    public app.ui.state.SettingsState gatewayTransport() {
        return (app.ui.state.SettingsState) searchIndex.get();
    }

    @Override
    public app.nornedex.CallRecordManager callRecordManager() {
        return (app.nornedex.CallRecordManager) callRecordManagerProvider.get();
    }

    /**
     * Forwards to provider(5) through the DelegateFactory bound in the constructor.
     */
    @Override
    public app.tools3.ToolRegistry toolRegistry() {
        return (app.tools3.ToolRegistry) toolRegistryProvider.get();
    }

    @Override
    public app.ota.OtaManager bannerStore() {
        return (app.ota.OtaManager) bannerStore.get();
    }

    /**
     * Reads the same provider as bannerStore(), so both methods return the same OtaManager.
     */
    @Override
    public app.ota.OtaManager otaUpdateManager() {
        return (app.ota.OtaManager) bannerStore.get();
    }

    @Override
    public app.ota2.PreferenceKeys otaPreferences() {
        return (app.ota2.PreferenceKeys) preferenceKeysProvider.get();
    }

    /**
     * Assigns each field once. The indices do not follow field order (timerSchedulerProvider gets
     * 0, appDatabaseProvider gets 2), so a binding is identified by its index, not by its position
     * here.
     */
    public AppComponent(dagger.hilt.android.internal.modules.ApplicationContextModule module) {
        this.module = module;
        this.appDatabaseProvider = provider(2);
        this.timerRepositoryProvider = provider(1);
        this.timerSchedulerProvider = provider(0);
        this.accountRepositoryProvider = provider(3);
        this.serviceTokenHttpClientProvider = provider(6);
        this.dynHttpClientProvider = provider(9);
        this.providerRouterProvider = provider(8);
        this.llmClientProvider = provider(7);
        this.settingsDataStoreProvider = provider(11);
        this.volcTokenProviderProvider = provider(12);
        this.volcTtsEngineProvider = provider(10);
        this.activeJobHolderProvider = provider(13);
        this.timerToolProvider = provider(14);
        this.smsEventToolProvider = provider(15);
        this.callSettingsProvider = provider(17);
        this.manageCallEventToolProvider = provider(16);
        this.mcpManagerProvider = provider(18);
        this.httpClientProvider = provider(20);
        this.personalMcpManagerProvider = provider(19);
        this.appToolManagerProvider = provider(21);
        this.promptManagerProvider = provider(22);
        this.sandboxClientProvider = provider(24);
        this.sandboxMcpBridgeProvider = provider(25);
        this.sandboxManagerProvider = provider(23);
        this.credentialManagerProvider = provider(26);
        this.credentialStoreProvider = provider(27);
        this.messageRepositoryProvider = provider(28);
        this.memoryManagerProvider = provider(29);
        this.profileManagerProvider = provider(32);
        // Both shells are created before the providers that follow and are bound further down; a
        // get on either one in between would throw.
        this.toolRegistryProvider = new dagger.internal.DelegateFactory();
        this.agentManagerProvider = new dagger.internal.DelegateFactory();
        this.toolHeatStoreProvider = provider(37);
        this.toolHeatPolicyProvider = provider(36);
        this.toolExecutorProvider = provider(35);
        this.llmAgentProvider = provider(34);
        this.subAgentManagerProvider = provider(33);
        this.llmSettingsRepositoryProvider = provider(31);
        this.rnCodeGeneratorProvider = provider(30);
        this.rnBundleManagerProvider = provider(38);
        this.rnAppRepositoryProvider = provider(39);
        this.callDatabaseProvider = provider(42);
        this.callRecordManagerProvider = provider(41);
        this.dialPhoneToolProvider = provider(40);
        this.hangupPhoneToolProvider = provider(43);
        this.messageBusProvider = provider(44);
        // A delegate may be bound only once.
        dagger.internal.DelegateFactory instance = this.toolRegistryProvider;
            // In this constructor each instance is bound exactly once, so the check fails only if
            // a delegate was set somewhere first.
            javax.inject.Provider delegate = provider(5);
            dagger.internal.DelegateFactory.setDelegate(instance, delegate);
        this.permissionManagerProvider = provider(45);
        this.conversationManagerProvider = provider(47);
        this.conversationFlowsProvider = provider(48);
        this.conversationRunnerProvider = provider(46);
        // Same one-time binding for agentManagerProvider, with index 4.
        dagger.internal.DelegateFactory agentInstance = this.agentManagerProvider;
            javax.inject.Provider agentDelegate = provider(4);
            dagger.internal.DelegateFactory.setDelegate(agentInstance, agentDelegate);
        this.smsKeywordWhitelistProvider = provider(50);
        this.pushToken = provider(49);
        this.accessHttpClientProvider = provider(53);
        this.accessClientProvider = provider(52);
        this.searchIndex = provider(51);
        this.keyStore = provider(54);
        this.versionCheckerProvider = provider(56);
        this.preferenceKeysProvider = provider(57);
        this.bannerStore = provider(55);
        this.chatSession = provider(58);
        this.streamClient = provider(59);
        this.sessionBinder = provider(60);
    }
}
