/*
 * A stream event carrying an error message and the exception behind it, if any.
 */
package llm.client

data class ErrorEvent(
    val message: String,
    val cause: Exception?
) : StreamEvent() {
    override fun toString(): String = "Error(message=$message, cause=$cause)"
}
