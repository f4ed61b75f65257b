/*
 * Translates Android key events into KeyCommand values, returning null when no binding applies.
 * Level 0 uses a fixed table keyed on Ctrl and Shift. Any other level first tries Alt, Ctrl and
 * Shift combinations for line, word and paragraph moves and deletions. If those give null, it
 * delegates to the KeyMapper held in KeyMappings.defaultHolder. In each table, modifier checks run
 * from most to least specific, and the first match wins.
 */
package app.ui.compose2

import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

class KeyMapper(private val level: Int) {

    fun mapKeyEvent(ev: KeyEvent): KeyCommand? {
        return if (level == 0) mapStandard(ev) else mapModified(ev)
    }

    private fun mapStandard(ev: KeyEvent): KeyCommand? {
        // Ctrl is read here through the Compose wrapper and below directly from the Android event;
        // both read the same native event, so Ctrl-held keys with no match here return null.
        if (CtrlPressedProperty.get(ComposeKeyEvent(ev))) {
            // With Ctrl and Shift, only Z is bound: Ctrl+Shift+Z gives REDO. Ctrl+Z alone gives
            // UNDO, and Ctrl+Y also gives REDO.
            if (ev.isShiftPressed) {
                val code = Key(ev.keyCode)
                if (code == KeyBindings.Z) return KeyCommand.REDO
            } else {
                val code = Key(ev.keyCode)
                // Insert counts as copy only with Ctrl; with Shift and no Ctrl, Insert maps to
                // PASTE below.
                if (code == KeyBindings.C || code == KeyBindings.Insert) return KeyCommand.COPY
                if (code == KeyBindings.V) return KeyCommand.PASTE
                if (code == KeyBindings.X) return KeyCommand.CUT
                if (code == KeyBindings.A) return KeyCommand.SELECT_ALL
                if (code == KeyBindings.Y) return KeyCommand.REDO
                if (code == KeyBindings.Z) return KeyCommand.UNDO
            }
        } else if (!ev.isCtrlPressed) {
            // Without Ctrl, Shift turns each navigation key into its SELECT_ variant. For example,
            // Shift+Left gives SELECT_LEFT_CHAR, while plain Left gives LEFT_CHAR.
            if (ev.isShiftPressed) {
                val code = Key(ev.keyCode)
                if (code == KeyBindings.DirectionLeft) return KeyCommand.SELECT_LEFT_CHAR
                if (code == KeyBindings.DirectionRight) return KeyCommand.SELECT_RIGHT_CHAR
                if (code == KeyBindings.DirectionUp) return KeyCommand.SELECT_UP
                if (code == KeyBindings.DirectionDown) return KeyCommand.SELECT_DOWN
                if (code == KeyBindings.PageUp) return KeyCommand.SELECT_PAGE_UP
                if (code == KeyBindings.PageDown) return KeyCommand.SELECT_PAGE_DOWN
                if (code == KeyBindings.MoveHome) return KeyCommand.SELECT_LINE_START
                if (code == KeyBindings.MoveEnd) return KeyCommand.SELECT_LINE_END
                if (code == KeyBindings.Insert) return KeyCommand.PASTE
            } else {
                val code = Key(ev.keyCode)
                if (code == KeyBindings.DirectionLeft) return KeyCommand.LEFT_CHAR
                if (code == KeyBindings.DirectionRight) return KeyCommand.RIGHT_CHAR
                if (code == KeyBindings.DirectionUp) return KeyCommand.UP
                if (code == KeyBindings.DirectionDown) return KeyCommand.DOWN
                if (code == KeyBindings.PageUp) return KeyCommand.PAGE_UP
                if (code == KeyBindings.PageDown) return KeyCommand.PAGE_DOWN
                if (code == KeyBindings.MoveHome) return KeyCommand.LINE_START
                if (code == KeyBindings.MoveEnd) return KeyCommand.LINE_END
                if (code == KeyBindings.Enter) return KeyCommand.NEW_LINE
                if (code == KeyBindings.Backspace) return KeyCommand.DELETE_PREV_CHAR
                if (code == KeyBindings.Delete) return KeyCommand.DELETE_NEXT_CHAR
                if (code == KeyBindings.Paste) return KeyCommand.PASTE
                if (code == KeyBindings.Cut) return KeyCommand.CUT
                if (code == KeyBindings.Copy) return KeyCommand.COPY
                if (code == KeyBindings.Tab) return KeyCommand.TAB
            }
        }
        return null
    }

    private fun mapModified(ev: KeyEvent): KeyCommand? {
        // Shift+Alt is tested before Alt alone, so Shift+Alt+Up gives SELECT_HOME rather than
        // HOME.
        val r = if (ev.isShiftPressed && ev.isAltPressed) {
            val code = Key(ev.keyCode)
            when {
                code == KeyBindings.DirectionLeft -> KeyCommand.SELECT_LINE_LEFT
                code == KeyBindings.DirectionRight -> KeyCommand.SELECT_LINE_RIGHT
                code == KeyBindings.DirectionUp -> KeyCommand.SELECT_HOME
                code == KeyBindings.DirectionDown -> KeyCommand.SELECT_END
                else -> null
            }
        } else if (ev.isAltPressed) {
            val code = Key(ev.keyCode)
            when {
                code == KeyBindings.DirectionLeft -> KeyCommand.LINE_LEFT
                code == KeyBindings.DirectionRight -> KeyCommand.LINE_RIGHT
                code == KeyBindings.DirectionUp -> KeyCommand.HOME
                code == KeyBindings.DirectionDown -> KeyCommand.END
                else -> null
            }
        } else {
            null
        }
        // The second table runs only when the Alt tables give null. Trace Shift+Alt+Backspace: the
        // first when has no Backspace case. Shift is then held without Ctrl, so the Shift branch
        // is taken, and it knows only Home and End. The Alt branch is never reached, and the event
        // goes to the fallback.
        return r ?: run {
            if (ev.isShiftPressed && ev.isCtrlPressed) {
                val code = Key(ev.keyCode)
                when {
                    code == KeyBindings.DirectionLeft -> KeyCommand.SELECT_LEFT_WORD
                    code == KeyBindings.DirectionRight -> KeyCommand.SELECT_RIGHT_WORD
                    code == KeyBindings.DirectionUp -> KeyCommand.SELECT_PREV_PARAGRAPH
                    code == KeyBindings.DirectionDown -> KeyCommand.SELECT_NEXT_PARAGRAPH
                    else -> null
                }
            } else if (ev.isCtrlPressed) {
                val code = Key(ev.keyCode)
                when {
                    code == KeyBindings.DirectionLeft -> KeyCommand.LEFT_WORD
                    code == KeyBindings.DirectionRight -> KeyCommand.RIGHT_WORD
                    code == KeyBindings.DirectionUp -> KeyCommand.PREV_PARAGRAPH
                    code == KeyBindings.DirectionDown -> KeyCommand.NEXT_PARAGRAPH
                    // Ctrl+H gives the same DELETE_PREV_CHAR as plain Backspace in the standard
                    // table, while Ctrl+Backspace deletes a whole word.
                    code == KeyBindings.H -> KeyCommand.DELETE_PREV_CHAR
                    code == KeyBindings.Delete -> KeyCommand.DELETE_NEXT_WORD
                    code == KeyBindings.Backspace -> KeyCommand.DELETE_PREV_WORD
                    code == KeyBindings.Backslash -> KeyCommand.DESELECT
                    else -> null
                }
            } else if (ev.isShiftPressed) {
                val code = Key(ev.keyCode)
                when {
                    // Shift+Home and Shift+End are answered here with SELECT_LINE_LEFT and
                    // SELECT_LINE_RIGHT, so they never reach the fallback mapper.
                    code == KeyBindings.MoveHome -> KeyCommand.SELECT_LINE_LEFT
                    code == KeyBindings.MoveEnd -> KeyCommand.SELECT_LINE_RIGHT
                    else -> null
                }
            } else if (ev.isAltPressed) {
                val code = Key(ev.keyCode)
                when {
                    code == KeyBindings.Backspace -> KeyCommand.DELETE_FROM_LINE_START
                    code == KeyBindings.Delete -> KeyCommand.DELETE_TO_LINE_END
                    else -> null
                }
            } else {
                null
            }
        } ?: (KeyMappings.defaultHolder.value as KeyMapper).mapKeyEvent(ev)
    }
}
