/*
 * Recognized text with its confidence and whether it is final.
 */
package app.settings

data class AsrResult(
    val text: String,
    val confidence: Float,
    val isFinal: Boolean,
)
