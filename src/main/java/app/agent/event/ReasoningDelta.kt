/*
 * Streaming agent event carrying one chunk of reasoning text.
 */
package app.agent.event

data class ReasoningDelta(val text: String) : AgentEvent()
