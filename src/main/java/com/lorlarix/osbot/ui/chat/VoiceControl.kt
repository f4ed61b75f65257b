package com.lorlarix.osbot.ui.chat

import androidx.compose.ui.text.input.TextFieldValue
import app.agent.chat.AutoSendRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Where voice input joins the chat: app/agent/chat VoiceSession, on app/settings VoiceRecognizer
 * (press-to-talk starts it with `start()`).
 */
interface VoiceControl {
    /** The recognizer's partial text while it listens. */
    val outputState: StateFlow<String>

    /**
     * Joins the chat's input in [scope]: recognized text is read from [text] and written through
     * [onText]; a release that sends hands its request to [onAutoSend].
     */
    fun listen(scope: CoroutineScope, text: () -> TextFieldValue, onText: (TextFieldValue) -> Unit, onAutoSend: (AutoSendRequest) -> Unit)

    /** Press to talk: the recognizer starts, its text going into the input at [cursor]. */
    fun start(cursor: Int)

    /** Release to send: the final result is sent, or [fallbackText] when none comes within 3 s. */
    fun commit(fallbackText: String)

    /** Stops an active voice input (the last audio is sent and its final result follows). */
    fun stopInput()

    /** Interrupts the recognizer at once. */
    fun interrupt()

    /** Stops the recognizer and frees it for good. */
    fun release()
}
