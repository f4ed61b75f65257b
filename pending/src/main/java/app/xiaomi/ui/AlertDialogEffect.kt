/*
 * Builds a miuix AlertDialog whose theme depends on isDanger and wires its buttons and
 * cancellation to the supplied callbacks. It shows the dialog only while the activity is not
 * finishing and returns it wrapped in a DialogDisposable.
 */
package app.xiaomi.ui

import android.app.Activity
import com.lorlarix.osbot.ui.settings.DialogDisposable
import miuix.appcompat.R
import miuix.appcompat.app.AlertDialog
import t8.Callback
import t8.CancelCallback

/** DisposableEffect body that builds a themed AlertDialog and shows it unless the activity is finishing. */
class AlertDialogEffect(
    val isDanger: Boolean,
    val activity: Activity,
    val title: String,
    val message: String,
    val positiveLabel: String,
    val negativeLabel: String,
    val onConfirm: () -> Unit,
    val onDismiss: () -> Unit,
) : Function1<m0.d0_2, Any> {
    override fun invoke(p1: m0.d0_2): Any {
        val themeId = if (isDanger) R.style.AlertDialog_Theme_DayNight_Danger else R.style.AlertDialog_Theme_DayNight
        // The negative button and cancellation both route to onDismiss, so pressing the negative
        // label and backing out take the same path.
        val dialog = AlertDialog.Builder(activity, themeId)
            .setTitle(title)
            .setMessage(message)
            .setHapticFeedbackEnabled(true)
            .setPositiveButton(positiveLabel, Callback(onConfirm, 1))
            .setNegativeButton(negativeLabel, Callback(onDismiss, 2))
            .setOnCancelListener(CancelCallback(onDismiss, 1))
            .create()
        if (!activity.isFinishing) {
            dialog.show()
        }
        // The wrapper is returned even when show was skipped because the activity was finishing.
        return DialogDisposable(dialog, 2)
    }
}
