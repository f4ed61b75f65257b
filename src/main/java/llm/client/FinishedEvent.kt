/*
 * A stream event marking the end of output along with its finish reason.
 */
package llm.client

data class FinishedEvent(val reason: FinishReason) : StreamEvent() {
    override fun toString(): String = "Finished(reason=$reason)"
}
