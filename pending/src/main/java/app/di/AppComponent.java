package app.di;

/**
 * Holds every provider as a field set once in the constructor; most come from createFlow with an
 * index, and toolRegistryProvider and agentManagerProvider get their delegate later.
 */
public final class AppComponent implements BrowserSession,
        app.events.EventsEntryPoint,
        app.timer.TimerInjector,
        app.timer.TimerEntryPoint,
        app.valmelia.NorneDexEntryPoint,
        app.credential.CredentialEntryPoint,
        app.component.ComponentEntryPoint,
        app.component.ComponentInjector,
        app.component.ComponentAccessor,
        app.component.AppComponent,
        app.component.ComponentBindings,
        com.lorlarix.osbot.ui.settings.UpdateSettingsViewModel,
        app.xiaomi.ui.XiaomiUiEntryPoint,
        yc.c_2,
        yc.g_2,
        ad.a_2 {
    public final app.di.AppComponent self = this;
    public final jc.a_2 module;
    public final bd.d_2 appDatabaseProvider;

    public final bd.d_2 timerRepositoryProvider;

    public final bd.d_2 timerSchedulerProvider;

    public final bd.d_2 accountRepositoryProvider;

    public final bd.d_2 serviceTokenHttpClientProvider;

    public final bd.d_2 dynHttpClientProvider;

    public final bd.d_2 providerRouterProvider;

    public final bd.d_2 llmClientProvider;

    public final bd.d_2 settingsDataStoreProvider;

    public final bd.d_2 volcTokenProviderProvider;

    public final bd.d_2 volcTtsEngineProvider;

    public final bd.d_2 activeJobHolderProvider;

    public final bd.d_2 timerToolProvider;

    public final bd.d_2 smsEventToolProvider;

    public final bd.d_2 callSettingsProvider;

    public final bd.d_2 manageCallEventToolProvider;

    public final bd.d_2 mcpManagerProvider;

    public final bd.d_2 httpClientProvider;

    public final bd.d_2 personalMcpManagerProvider;

    public final bd.d_2 appToolManagerProvider;

    public final bd.d_2 promptManagerProvider;

    public final bd.d_2 sandboxClientProvider;

    public final bd.d_2 sandboxMcpBridgeProvider;

    public final bd.d_2 sandboxManagerProvider;

    public final bd.d_2 credentialManagerProvider;

    public final bd.d_2 credentialStoreProvider;

    public final bd.d_2 messageRepositoryProvider;

    public final bd.d_2 memoryManagerProvider;

    public final bd.d_2 profileManagerProvider;

    public final bd.a_2 toolRegistryProvider;

    public final bd.a_2 agentManagerProvider;

    public final bd.d_2 toolHeatStoreProvider;

    public final bd.d_2 toolHeatPolicyProvider;

    public final bd.d_2 toolExecutorProvider;

    public final bd.d_2 llmAgentProvider;

    public final bd.d_2 subAgentManagerProvider;

    public final bd.d_2 llmSettingsRepositoryProvider;

    public final bd.d_2 rnCodeGeneratorProvider;

    public final bd.d_2 rnBundleManagerProvider;

    public final bd.d_2 rnAppRepositoryProvider;

    public final bd.d_2 callDatabaseProvider;

    public final bd.d_2 callRecordManagerProvider;

    public final bd.d_2 dialPhoneToolProvider;

    public final bd.d_2 hangupPhoneToolProvider;

    public final bd.d_2 messageBusProvider;

    public final bd.d_2 permissionManagerProvider;

    public final bd.d_2 conversationManagerProvider;

    public final bd.d_2 conversationFlowsProvider;

    public final bd.d_2 conversationRunnerProvider;

    public final bd.d_2 smsKeywordWhitelistProvider;

    public final bd.d_2 pushToken;

    public final bd.d_2 accessHttpClientProvider;

    public final bd.d_2 accessClientProvider;

    public final bd.d_2 searchIndex;

    public final bd.d_2 keyStore;

    public final bd.d_2 versionCheckerProvider;

    public final bd.d_2 preferenceKeysProvider;

    public final bd.d_2 bannerStore;

    public final bd.d_2 chatSession;

    public final bd.d_2 streamClient;

    public final bd.d_2 sessionBinder;

    /**
     * The indices 0 to 60 are each used exactly once and not in field order. A new provider needs
     * an unused index; reusing one would give two fields the same argument.
     */
    public AppComponent(jc.a_2 module) {
        this.module = module;
        this.appDatabaseProvider = app.timer.CommonUtils.createFlow(this, 2);
        this.timerRepositoryProvider = app.timer.CommonUtils.createFlow(this, 1);
        this.timerSchedulerProvider = app.timer.CommonUtils.createFlow(this, 0);
        this.accountRepositoryProvider = app.timer.CommonUtils.createFlow(this, 3);
        this.serviceTokenHttpClientProvider = app.timer.CommonUtils.createFlow(this, 6);
        this.dynHttpClientProvider = app.timer.CommonUtils.createFlow(this, 9);
        this.providerRouterProvider = app.timer.CommonUtils.createFlow(this, 8);
        this.llmClientProvider = app.timer.CommonUtils.createFlow(this, 7);
        this.settingsDataStoreProvider = app.timer.CommonUtils.createFlow(this, 11);
        this.volcTokenProviderProvider = app.timer.CommonUtils.createFlow(this, 12);
        this.volcTtsEngineProvider = app.timer.CommonUtils.createFlow(this, 10);
        this.activeJobHolderProvider = app.timer.CommonUtils.createFlow(this, 13);
        this.timerToolProvider = app.timer.CommonUtils.createFlow(this, 14);
        this.smsEventToolProvider = app.timer.CommonUtils.createFlow(this, 15);
        this.callSettingsProvider = app.timer.CommonUtils.createFlow(this, 17);
        this.manageCallEventToolProvider = app.timer.CommonUtils.createFlow(this, 16);
        this.mcpManagerProvider = app.timer.CommonUtils.createFlow(this, 18);
        this.httpClientProvider = app.timer.CommonUtils.createFlow(this, 20);
        this.personalMcpManagerProvider = app.timer.CommonUtils.createFlow(this, 19);
        this.appToolManagerProvider = app.timer.CommonUtils.createFlow(this, 21);
        this.promptManagerProvider = app.timer.CommonUtils.createFlow(this, 22);
        this.sandboxClientProvider = app.timer.CommonUtils.createFlow(this, 24);
        this.sandboxMcpBridgeProvider = app.timer.CommonUtils.createFlow(this, 25);
        this.sandboxManagerProvider = app.timer.CommonUtils.createFlow(this, 23);
        this.credentialManagerProvider = app.timer.CommonUtils.createFlow(this, 26);
        this.credentialStoreProvider = app.timer.CommonUtils.createFlow(this, 27);
        this.messageRepositoryProvider = app.timer.CommonUtils.createFlow(this, 28);
        this.memoryManagerProvider = app.timer.CommonUtils.createFlow(this, 29);
        this.profileManagerProvider = app.timer.CommonUtils.createFlow(this, 32);
        // Created without a delegate here, before the providers below, and bound only further
        // down. The binding blocks read these fields, so moving these two lines after them would
        // fail with a NullPointerException.
        this.toolRegistryProvider = new bd.a_2();
        this.agentManagerProvider = new bd.a_2();
        this.toolHeatStoreProvider = app.timer.CommonUtils.createFlow(this, 37);
        this.toolHeatPolicyProvider = app.timer.CommonUtils.createFlow(this, 36);
        this.toolExecutorProvider = app.timer.CommonUtils.createFlow(this, 35);
        this.llmAgentProvider = app.timer.CommonUtils.createFlow(this, 34);
        this.subAgentManagerProvider = app.timer.CommonUtils.createFlow(this, 33);
        this.llmSettingsRepositoryProvider = app.timer.CommonUtils.createFlow(this, 31);
        this.rnCodeGeneratorProvider = app.timer.CommonUtils.createFlow(this, 30);
        this.rnBundleManagerProvider = app.timer.CommonUtils.createFlow(this, 38);
        this.rnAppRepositoryProvider = app.timer.CommonUtils.createFlow(this, 39);
        this.callDatabaseProvider = app.timer.CommonUtils.createFlow(this, 42);
        this.callRecordManagerProvider = app.timer.CommonUtils.createFlow(this, 41);
        this.dialPhoneToolProvider = app.timer.CommonUtils.createFlow(this, 40);
        this.hangupPhoneToolProvider = app.timer.CommonUtils.createFlow(this, 43);
        this.messageBusProvider = app.timer.CommonUtils.createFlow(this, 44);
        // A delegate may be bound only once.
        bd.a_2 instance = this.toolRegistryProvider;
            // In this constructor each instance is bound exactly once, so the check fails only if
            // a was set somewhere first.
            bd.d_2 delegate = app.timer.CommonUtils.createFlow(this, 5);
            if (instance.a != null) {
                throw new IllegalStateException();
            }
            instance.a = delegate;
        this.permissionManagerProvider = app.timer.CommonUtils.createFlow(this, 45);
        this.conversationManagerProvider = app.timer.CommonUtils.createFlow(this, 47);
        this.conversationFlowsProvider = app.timer.CommonUtils.createFlow(this, 48);
        this.conversationRunnerProvider = app.timer.CommonUtils.createFlow(this, 46);
        // Same one-time binding for agentManagerProvider, with index 4.
        bd.a_2 agentInstance = this.agentManagerProvider;
            bd.d_2 agentDelegate = app.timer.CommonUtils.createFlow(this, 4);
            if (agentInstance.a != null) {
                throw new IllegalStateException();
            }
            agentInstance.a = agentDelegate;
        this.smsKeywordWhitelistProvider = app.timer.CommonUtils.createFlow(this, 50);
        this.pushToken = app.timer.CommonUtils.createFlow(this, 49);
        this.accessHttpClientProvider = app.timer.CommonUtils.createFlow(this, 53);
        this.accessClientProvider = app.timer.CommonUtils.createFlow(this, 52);
        this.searchIndex = app.timer.CommonUtils.createFlow(this, 51);
        this.keyStore = app.timer.CommonUtils.createFlow(this, 54);
        this.versionCheckerProvider = app.timer.CommonUtils.createFlow(this, 56);
        this.preferenceKeysProvider = app.timer.CommonUtils.createFlow(this, 57);
        this.bannerStore = app.timer.CommonUtils.createFlow(this, 55);
        this.chatSession = app.timer.CommonUtils.createFlow(this, 58);
        this.streamClient = app.timer.CommonUtils.createFlow(this, 59);
        this.sessionBinder = app.timer.CommonUtils.createFlow(this, 60);
    }
}
