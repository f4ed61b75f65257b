package app.agent.event;

/**
 * Stateless event, so use INSTANCE and compare by identity.
 */
public final class StopTrigger extends AgentEvent {
   
   public static final StopTrigger INSTANCE = new StopTrigger();
   
}
