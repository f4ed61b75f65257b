/*
 * Declares ActiveState, a stateless singleton case of RecognitionState.
 */
package app.settings

object ActiveState : RecognitionState()
