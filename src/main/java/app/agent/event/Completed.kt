/*
 * Terminal agent event that carries the finished run's ExecutionResult.
 */
package app.agent.event

data class Completed(val result: ExecutionResult) : AgentEvent()
