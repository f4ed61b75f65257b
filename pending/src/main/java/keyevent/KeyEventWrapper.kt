/*
 * Wraps an Android KeyEvent and hands equality and hashing to it, so two wrappers are equal
 * exactly when their events are.
 */
package keyevent

import android.view.KeyEvent

class KeyEventWrapper(val keyEvent: KeyEvent) {

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is KeyEventWrapper -> keyEvent == other.keyEvent
            else -> false
        }
    }

    override fun hashCode(): Int {
        return keyEvent.hashCode()
    }

    override fun toString(): String {
        return "KeyEvent(nativeKeyEvent=$keyEvent)"
    }
}
