package app.agent.event;

/**
 * Stateless event, so use INSTANCE and compare by identity.
 */
public final class ContinueTrigger extends AgentEvent {
   
   public static final ContinueTrigger INSTANCE = new ContinueTrigger();
   
}
