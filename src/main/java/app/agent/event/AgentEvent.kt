package app.agent.event

/**
 * What a running turn reports to the screen: streamed text and reasoning, tool progress,
 * permission requests, completion and errors.
 */
sealed class AgentEvent
