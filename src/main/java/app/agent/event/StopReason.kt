/*
 * Four ways a run can stop, including user cancellation and the iteration cap.
 */
package app.agent.event

enum class StopReason {
    STOP,
    MAX_ITERATIONS,
    ERROR,
    USER_CANCELLED
}
