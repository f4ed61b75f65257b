package com.lorlarix.osbot.ui.chat

import kotlinx.coroutines.CoroutineScope

/**
 * Where voice input joins the chat. The recognizer session (app/agent/chat VoiceSession on
 * app/settings VoiceRecognizer and app/callagent VolcTtsEngine) does not build yet; until it does,
 * ChatViewModel runs without voice.
 */
interface VoiceControl {
    /** Starts listening; partial text goes to [onTranscript], a final result to [onFinalResult]. */
    fun listen(scope: CoroutineScope, onTranscript: (String) -> Unit, onFinalResult: (String) -> Unit)

    /** Stops an active voice input before a message is sent. */
    fun stopInput()

    /** Interrupts the recognizer at once. */
    fun interrupt()

    /** Stops the recognizer and frees it for good. */
    fun release()
}
