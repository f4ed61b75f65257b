/*
 * Declares StoppedState, a stateless singleton case of RecognitionState.
 */
package app.settings

object StoppedState : RecognitionState()
