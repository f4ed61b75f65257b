/*
 * The recognition state for a failure, carrying the error message text.
 */
package app.settings

internal data class RecognitionError(val message: String) : RecognitionState()
