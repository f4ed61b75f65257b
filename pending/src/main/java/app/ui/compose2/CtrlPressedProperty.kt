/*
 * Reads whether Ctrl is held from a Compose key event's native Android event.
 */
package app.ui.compose2

import androidx.compose.ui.input.key.KeyEvent

object CtrlPressedProperty {
    fun get(ev: KeyEvent): Boolean = ev.nativeKeyEvent.isCtrlPressed
}
