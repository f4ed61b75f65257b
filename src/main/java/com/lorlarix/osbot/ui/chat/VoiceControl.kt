package com.lorlarix.osbot.ui.chat

import kotlinx.coroutines.CoroutineScope

/**
 * Where voice input joins the chat: app/agent/chat VoiceSession, on app/settings VoiceRecognizer
 * (press-to-talk starts it with `start()`).
 */
interface VoiceControl {
    /** Collects the recognizer's output in [scope]: partial text goes to [onTranscript], a final result to [onFinalResult]. */
    fun listen(scope: CoroutineScope, onTranscript: (String) -> Unit, onFinalResult: (String) -> Unit)

    /** Stops an active voice input (the last audio is sent and its final result follows). */
    fun stopInput()

    /** Interrupts the recognizer at once. */
    fun interrupt()

    /** Stops the recognizer and frees it for good. */
    fun release()
}
