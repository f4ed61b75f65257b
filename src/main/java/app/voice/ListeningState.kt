package app.voice

import androidx.compose.runtime.MutableState

/**
 * Where the finger is while press-to-talk records: over the button, or armed to cancel or to edit
 * the transcript on release.
 */
enum class ListeningState {
    LISTENING_NORMAL,
    LISTENING_CANCEL_ARMED,
    LISTENING_EDIT_ARMED
}

/** The listening state the voice overlay draws from. */
class ListeningStateHolder(val state: MutableState<ListeningState>)
