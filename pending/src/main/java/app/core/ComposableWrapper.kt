/*
 * Adapts one of several composable calls to a plain (Composer, Int) function. It chooses the
 * target by kind and casts the stored receiver to the type that target needs. Kinds 0, 2 and 3
 * expect a () -> Unit, kind 1 expects a SelectionManager, and any other kind expects a String. A
 * mismatched receiver throws ClassCastException when invoke runs.
 */
package app.core

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.actions.ActionButtons
import app.effects.ConnectWithTimeoutBlock
import app.selection.SelectionManager
import app.settings.SettingRows
import app.ui.compose2.TextFieldHandles

class ComposableWrapper(
    private val receiver: Any,
    private val enabled: Boolean,
    private val flag: Int,
    private val kind: Int
) : (Composer, Int) -> Unit {
    // The third argument is ignored; this form always builds kind 0 with the fourth as flag.
    constructor(enabled: Boolean, callback: () -> Unit, ignored: Int, flag: Int) :
        this(callback, enabled, flag, 0)

    /**
     * The marker byte only tells this overload apart from the four-argument one; it is not stored,
     * and kind is passed through unchanged.
     */
    constructor(enabled: Boolean, callback: () -> Unit, flag: Int, kind: Int, marker: Byte) :
        this(callback, enabled, flag, kind)

    override fun invoke(composer: Composer, changed: Int) {
        // The low bit is set on the stored flag before it goes through updateChangedFlags; every
        // branch except kind 0 passes this result on.
        val flags = updateChangedFlags(flag or 0x1)
        when (kind) {
            0 -> {
                val cb = receiver as () -> Unit
                ConnectWithTimeoutBlock.BackHandlerEffect(enabled, cb, composer, 0x1, flag)
            }

            1 -> {
                val cb = receiver as SelectionManager
                TextFieldHandles.SelectionHandles(cb, enabled, composer, flags)
            }

            2 -> {
                val cb = receiver as () -> Unit
                ActionButtons.PrimaryButton(enabled, cb, composer, flags)
            }

            3 -> {
                val cb = receiver as () -> Unit
                ActionButtons.SecondaryButton(enabled, cb, composer, flags)
            }

            else -> {
                val action = receiver as String
                SettingRows.ToggleRow(action, enabled, composer, flags)
            }
        }
    }
}
