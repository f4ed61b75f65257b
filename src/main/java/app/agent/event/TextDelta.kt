/*
 * Streaming agent event carrying one chunk of response text.
 */
package app.agent.event

data class TextDelta(val text: String) : AgentEvent()
