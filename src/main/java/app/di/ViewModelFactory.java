/*
 * Builds one object for each index. Indices 0–4 and 10–13 are the nine ViewModels, and 5–9 are the
 * chat helpers that some of them need. App-wide dependencies come from AppComponent's singleton
 * providers, while the chat helpers come through the ViewModelHolder's memoized providers, so the
 * objects built for one holder share a single set of helpers.
 */
package app.di;

public final class ViewModelFactory implements javax.inject.Provider {
    public final app.di.AppComponent appComponent;

    /**
     * The source of the per-holder chat helpers, which lets cases 4, 7 and 8 reuse the instances
     * built by cases 5–9.
     */
    public final app.di.ViewModelHolder holder;

    /**
     * Selects the branch in get; a value outside 0–13 raises an AssertionError carrying the index.
     */
    public final int index;

    public ViewModelFactory(app.di.AppComponent appComponent, app.di.ViewModelHolder holder,
            int index) {
        this.appComponent = appComponent;
        this.holder = holder;
        this.index = index;
    }

    /**
     * Each call builds a new object. Any sharing comes from the caller wrapping this factory in
     * DoubleCheck, as ViewModelHolder does for indices 5–9.
     */
    @Override
    public final Object get() {
        switch (index) {
            case 0:
              return new com.lorlarix.osbot.ui.settings.AccountViewModel((app.agent2.AccountRepository) appComponent.accountRepositoryProvider.get());

            case 1:
              return new com.lorlarix.osbot.ui.agent.AgentListViewModel((agent.AgentManager) appComponent.agentManagerProvider.get());

            case 2:
              return new com.lorlarix.osbot.ui.settings.call.CallRecordsViewModel((app.nornedex.CallRecordManager) appComponent.callRecordManagerProvider.get());

            case 3:
              return new com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel((app.call.settings.CallSettings) appComponent.callSettingsProvider.get(), (app.subagent.SubAgentManager) appComponent.subAgentManagerProvider.get());

            // ChatViewModel receives the Application taken from the context module and thirteen
            // more dependencies. The last four come from the holder: chatProvider gives the
            // ChatResourceManager (5), chatRouteProvider the AgentEventProcessor (6), toolProvider
            // the ChatCoordinator (7) and settingsProvider the VoiceSession (8).
            case 4:
              return new com.lorlarix.osbot.ui.chat.ChatViewModel(dagger.hilt.android.internal.Contexts.getApplication(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.module)), (app.agent.ChatAgentService) appComponent.chatSession.get(), (app.conversation.ConversationRunner) appComponent.conversationRunnerProvider.get(), (app.agent2.LlmSettingsRepository) appComponent.llmSettingsRepositoryProvider.get(), (app.permission.PermissionManager) appComponent.permissionManagerProvider.get(), (app.events.ConversationFlows) appComponent.conversationFlowsProvider.get(), (app.tools3.ActiveJobHolder) appComponent.activeJobHolderProvider.get(), (agent.AgentManager) appComponent.agentManagerProvider.get(), (app.prompt.PromptManager) appComponent.promptManagerProvider.get(), (app.subagent.SubAgentManager) appComponent.subAgentManagerProvider.get(), (app.agent.chat.ChatResourceManager) holder.chatProvider.get(), (app.agent.chat.AgentEventProcessor) holder.chatRouteProvider.get(), (app.agent.chat.ChatCoordinator) holder.toolProvider.get(), (app.agent.chat.VoiceSession) holder.settingsProvider.get());

            // This case passes the plain Context, whereas case 4 passes it through
            // Contexts.getApplication.
            case 5:
             return new app.agent.chat.ChatResourceManager(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.module), (app.island.IslandNotifier) appComponent.streamClient.get());

            case 6:
             return new app.agent.chat.AgentEventProcessor();

            case 7:
             // ChatCoordinator gets the same ChatResourceManager and AgentEventProcessor instances
             // as ChatViewModel, because both read the holder's memoized providers.
             return new app.agent.chat.ChatCoordinator((app.agent.ChatAgentService) appComponent.chatSession.get(), (app.conversation.ConversationRunner) appComponent.conversationRunnerProvider.get(), (app.agent2.LlmSettingsRepository) appComponent.llmSettingsRepositoryProvider.get(), (app.agent.chat.ChatResourceManager) holder.chatProvider.get(), (app.agent.chat.AgentEventProcessor) holder.chatRouteProvider.get());

            case 8:
             // scopeProvider yields the VoiceRecognizer built by case 9, once per holder.
             return new app.agent.chat.VoiceSession((app.settings.VoiceRecognizer) holder.scopeProvider.get(), (app.callagent.VolcTtsEngine) appComponent.volcTtsEngineProvider.get(), (app.agent2.LlmSettingsRepository) appComponent.llmSettingsRepositoryProvider.get());

            case 9:
             // The AsrEngineProvider comes from AppComponent's sessionBinder field.
             return new app.settings.VoiceRecognizer(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.module), (app.settings.AsrEngineProvider) appComponent.sessionBinder.get(), (app.agent2.LlmSettingsRepository) appComponent.llmSettingsRepositoryProvider.get());

            case 10:
              return new com.lorlarix.osbot.ui.settings.CredentialManagementViewModel((app.browser.CredentialStore) appComponent.credentialStoreProvider.get());

            case 11:
              return new com.lorlarix.osbot.ui.settings.RNAppManagementViewModel((app.rn.RNAppRepository) appComponent.rnAppRepositoryProvider.get(), (app.rn.RNBundleManager) appComponent.rnBundleManagerProvider.get());

            case 12:
              return new com.lorlarix.osbot.ui.settings.SettingsViewModel((app.agent2.LlmSettingsRepository) appComponent.llmSettingsRepositoryProvider.get(), (app.agent2.MessageRepository) appComponent.messageRepositoryProvider.get(), (app.events.ConversationFlows) appComponent.conversationFlowsProvider.get());

            case 13:
              return new com.lorlarix.osbot.ui.settings.ToolManagementViewModel((app.tools3.ToolRegistry) appComponent.toolRegistryProvider.get(), (app.agent2.LlmSettingsRepository) appComponent.llmSettingsRepositoryProvider.get());

            default:
              throw new AssertionError(index);
        }
    }
}
