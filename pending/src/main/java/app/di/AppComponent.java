package app.di;

/**
 * Holds every provider as a field set once in the constructor; most come from createFlow with an
 * index, and toolStore and agentStore get their delegate later.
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
    public final bd.d_2 callRecordsViewModelProvider;

    public final bd.d_2 agentListViewModelProvider;

    public final bd.d_2 accountViewModelProvider;

    public final bd.d_2 callSettingsViewModelProvider;

    public final bd.d_2 eventBusProvider;

    public final bd.d_2 scopeProvider;

    public final bd.d_2 routerProvider;

    public final bd.d_2 messageProvider;

    public final bd.d_2 rnAppManagementProvider;

    public final bd.d_2 settingsViewModelProvider;

    public final bd.d_2 credentialManagementProvider;

    public final bd.d_2 toolManagementProvider;

    public final bd.d_2 cookieStore;

    public final bd.d_2 networkClient;

    public final bd.d_2 tokenStore;

    public final bd.d_2 httpClient;

    public final bd.d_2 cacheStore;

    public final bd.d_2 logger;

    public final bd.d_2 fileStore;

    public final bd.d_2 cryptoHelper;

    public final bd.d_2 toolGateway;

    public final bd.d_2 pushClient;

    public final bd.d_2 syncService;

    public final bd.d_2 sessionStore;

    public final bd.d_2 notifier;

    public final bd.d_2 credentialStore;

    public final bd.d_2 preferenceStore;

    public final bd.d_2 clockProvider;

    public final bd.d_2 dispatcherProvider;

    public final bd.a_2 toolStore;

    public final bd.a_2 agentStore;

    public final bd.d_2 taskScheduler;

    public final bd.d_2 uploadQueue;

    public final bd.d_2 downloadQueue;

    public final bd.d_2 attachmentStore;

    public final bd.d_2 settingsGateway;

    public final bd.d_2 preferences;

    public final bd.d_2 featureFlags;

    public final bd.d_2 rnAppSource;

    public final bd.d_2 rnAppStore;

    public final bd.d_2 mediaProvider;

    public final bd.d_2 callRecordManager;

    public final bd.d_2 contactStore;

    public final bd.d_2 locationProvider;

    public final bd.d_2 permissionChecker;

    public final bd.d_2 chatHistory;

    public final bd.d_2 avatarStore;

    public final bd.d_2 accountLink;

    public final bd.d_2 chatStore;

    public final bd.d_2 draftStore;

    public final bd.d_2 pushToken;

    public final bd.d_2 deviceRegistry;

    public final bd.d_2 historyIndex;

    public final bd.d_2 searchIndex;

    public final bd.d_2 keyStore;

    public final bd.d_2 themeStore;

    public final bd.d_2 localeStore;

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
        this.callRecordsViewModelProvider = app.timer.CommonUtils.createFlow(this, 2);
        this.agentListViewModelProvider = app.timer.CommonUtils.createFlow(this, 1);
        this.accountViewModelProvider = app.timer.CommonUtils.createFlow(this, 0);
        this.callSettingsViewModelProvider = app.timer.CommonUtils.createFlow(this, 3);
        this.eventBusProvider = app.timer.CommonUtils.createFlow(this, 6);
        this.scopeProvider = app.timer.CommonUtils.createFlow(this, 9);
        this.routerProvider = app.timer.CommonUtils.createFlow(this, 8);
        this.messageProvider = app.timer.CommonUtils.createFlow(this, 7);
        this.rnAppManagementProvider = app.timer.CommonUtils.createFlow(this, 11);
        this.settingsViewModelProvider = app.timer.CommonUtils.createFlow(this, 12);
        this.credentialManagementProvider = app.timer.CommonUtils.createFlow(this, 10);
        this.toolManagementProvider = app.timer.CommonUtils.createFlow(this, 13);
        this.cookieStore = app.timer.CommonUtils.createFlow(this, 14);
        this.networkClient = app.timer.CommonUtils.createFlow(this, 15);
        this.tokenStore = app.timer.CommonUtils.createFlow(this, 17);
        this.httpClient = app.timer.CommonUtils.createFlow(this, 16);
        this.cacheStore = app.timer.CommonUtils.createFlow(this, 18);
        this.logger = app.timer.CommonUtils.createFlow(this, 20);
        this.fileStore = app.timer.CommonUtils.createFlow(this, 19);
        this.cryptoHelper = app.timer.CommonUtils.createFlow(this, 21);
        this.toolGateway = app.timer.CommonUtils.createFlow(this, 22);
        this.pushClient = app.timer.CommonUtils.createFlow(this, 24);
        this.syncService = app.timer.CommonUtils.createFlow(this, 25);
        this.sessionStore = app.timer.CommonUtils.createFlow(this, 23);
        this.notifier = app.timer.CommonUtils.createFlow(this, 26);
        this.credentialStore = app.timer.CommonUtils.createFlow(this, 27);
        this.preferenceStore = app.timer.CommonUtils.createFlow(this, 28);
        this.clockProvider = app.timer.CommonUtils.createFlow(this, 29);
        this.dispatcherProvider = app.timer.CommonUtils.createFlow(this, 32);
        // Created without a delegate here, before the providers below, and bound only further
        // down. The binding blocks read these fields, so moving these two lines after them would
        // fail with a NullPointerException.
        this.toolStore = new bd.a_2();
        this.agentStore = new bd.a_2();
        this.taskScheduler = app.timer.CommonUtils.createFlow(this, 37);
        this.uploadQueue = app.timer.CommonUtils.createFlow(this, 36);
        this.downloadQueue = app.timer.CommonUtils.createFlow(this, 35);
        this.attachmentStore = app.timer.CommonUtils.createFlow(this, 34);
        this.settingsGateway = app.timer.CommonUtils.createFlow(this, 33);
        this.preferences = app.timer.CommonUtils.createFlow(this, 31);
        this.featureFlags = app.timer.CommonUtils.createFlow(this, 30);
        this.rnAppSource = app.timer.CommonUtils.createFlow(this, 38);
        this.rnAppStore = app.timer.CommonUtils.createFlow(this, 39);
        this.mediaProvider = app.timer.CommonUtils.createFlow(this, 42);
        this.callRecordManager = app.timer.CommonUtils.createFlow(this, 41);
        this.contactStore = app.timer.CommonUtils.createFlow(this, 40);
        this.locationProvider = app.timer.CommonUtils.createFlow(this, 43);
        this.permissionChecker = app.timer.CommonUtils.createFlow(this, 44);
        // A delegate may be bound only once.
        bd.a_2 instance = this.toolStore;
            // In this constructor each instance is bound exactly once, so the check fails only if
            // a was set somewhere first.
            bd.d_2 delegate = app.timer.CommonUtils.createFlow(this, 5);
            if (instance.a != null) {
                throw new IllegalStateException();
            }
            instance.a = delegate;
        this.chatHistory = app.timer.CommonUtils.createFlow(this, 45);
        this.avatarStore = app.timer.CommonUtils.createFlow(this, 47);
        this.accountLink = app.timer.CommonUtils.createFlow(this, 48);
        this.chatStore = app.timer.CommonUtils.createFlow(this, 46);
        // Same one-time binding for agentStore, with index 4.
        bd.a_2 agentInstance = this.agentStore;
            bd.d_2 agentDelegate = app.timer.CommonUtils.createFlow(this, 4);
            if (agentInstance.a != null) {
                throw new IllegalStateException();
            }
            agentInstance.a = agentDelegate;
        this.draftStore = app.timer.CommonUtils.createFlow(this, 50);
        this.pushToken = app.timer.CommonUtils.createFlow(this, 49);
        this.deviceRegistry = app.timer.CommonUtils.createFlow(this, 53);
        this.historyIndex = app.timer.CommonUtils.createFlow(this, 52);
        this.searchIndex = app.timer.CommonUtils.createFlow(this, 51);
        this.keyStore = app.timer.CommonUtils.createFlow(this, 54);
        this.themeStore = app.timer.CommonUtils.createFlow(this, 56);
        this.localeStore = app.timer.CommonUtils.createFlow(this, 57);
        this.bannerStore = app.timer.CommonUtils.createFlow(this, 55);
        this.chatSession = app.timer.CommonUtils.createFlow(this, 58);
        this.streamClient = app.timer.CommonUtils.createFlow(this, 59);
        this.sessionBinder = app.timer.CommonUtils.createFlow(this, 60);
    }
}
