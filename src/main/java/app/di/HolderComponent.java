/*
 * Injects the task foreground service by reading six providers straight from the shared
 * AppComponent, so the service receives the same singleton instances as the rest of the app.
 */
package app.di;

public final class HolderComponent implements app.events.EventServiceInjector,
        app.events.EventServiceEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
    public final app.di.AppComponent appComponent;

    public HolderComponent(app.di.AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    /**
     * The casts, not the field names, fix the types: pushToken becomes a SmsWhitelistFilter,
     * chatSession a ChatAgentService and streamClient an IslandNotifier.
     */
    @Override
    public void injectTaskForegroundService(com.lorlarix.osbot.event.TaskForegroundService service) {
        service.timerRepository = (app.agent2.TimerDao) appComponent.timerRepositoryProvider.get();
        service.timerScheduler = (app.timer.TimerScheduler) appComponent.timerSchedulerProvider.get();
        service.mainRunner = (app.agent.ChatAgentService) appComponent.chatSession.get();
        service.eventNotifier = (app.events.ConversationFlows) appComponent.conversationFlowsProvider.get();
        service.osEventManager = (app.events.SmsWhitelistFilter) appComponent.pushToken.get();
        service.islandNotifier = (app.island.IslandNotifier) appComponent.streamClient.get();
    }
}
