/*
 * Agent event reporting a failure as a message plus an optional Throwable.
 */
package app.agent.event

data class Error(val message: String, val cause: Throwable?) : AgentEvent()
