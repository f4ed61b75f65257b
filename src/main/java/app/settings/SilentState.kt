/*
 * Declares SilentState, a stateless singleton case of RecognitionState.
 */
package app.settings

object SilentState : RecognitionState()
