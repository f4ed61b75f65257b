package app.agent.event

/**
 * Stateless event, so use INSTANCE and compare by identity.
 */
object ContinueTrigger : AgentEvent()
