/*
 * Stores the arguments of one AppUtils.showConfirmDialog call and repeats that call each time
 * invoke runs, using the composer passed in and the stored change bits with bit 0 forced on.
 */
package app.xiaomi.ui

import app.util5.AppUtils

/**
 * Restart lambda that re-invokes [AppUtils.showConfirmDialog] with the captured arguments and updated change flags.
 */
class ComposableCallLambda(
    val dialogTitle: String,
    val dialogMessage: String,
    val cancelText: String,
    val confirmText: String,
    val enabled: Boolean,
    val onCancel: (() -> Unit)?,
    val onConfirm: (() -> Unit)?,
    val changedBits: Int,
    val defaultBits: Int,
    val mode: Int
) : Function2<m0.o, Int, Unit> {

    override fun invoke(composer: m0.o, changed: Int) {
        // Both branches make the same call, so mode does not change the result, and the changed
        // argument is ignored. Example: changedBits 6 becomes 6 or 1 = 7 before it goes to
        // m0.p_2.S.
        when (mode) {
            0 -> {
                val updatedChanged = m0.p_2.S(changedBits or 1)
                AppUtils.showConfirmDialog(dialogTitle, dialogMessage, cancelText, confirmText, enabled, onCancel, onConfirm, composer, updatedChanged, defaultBits)
            }
            else -> {
                val updatedChanged = m0.p_2.S(changedBits or 1)
                AppUtils.showConfirmDialog(dialogTitle, dialogMessage, cancelText, confirmText, enabled, onCancel, onConfirm, composer, updatedChanged, defaultBits)
            }
        }
    }
}
