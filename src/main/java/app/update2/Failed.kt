/*
 * Update state carrying an error message and a retry flag, true by default.
 */
package app.update2

data class Failed(
    val errorMessage: String,
    val canRetry: Boolean = true
) : UpdateState()
