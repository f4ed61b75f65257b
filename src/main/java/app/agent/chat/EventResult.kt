package app.agent.chat

/** What AgentEventProcessor makes of one event: a [UiUpdate] or [NoChange]. */
sealed class EventResult

object NoChange : EventResult()
