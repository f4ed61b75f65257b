/*
 * Closes the activity and the task activities below it that share its affinity.
 */
package app.ui.dialog

import android.app.Activity

class FinishAffinityAction(
    val activity: Activity?,
    val variant: Int
) : Function0<Unit> {
    override fun invoke() {
        // Does nothing when activity is null.
        activity?.finishAffinity()
    }
}
