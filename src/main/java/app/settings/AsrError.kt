/*
 * Error reported to an AsrListener, with a code and recoverability.
 */
package app.settings

data class AsrError(
    val code: Int,
    val message: String,
    val recoverable: Boolean,
)
