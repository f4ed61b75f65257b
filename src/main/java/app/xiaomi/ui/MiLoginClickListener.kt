/*
 * Click listener for the buttons of one login activity. A variant chosen at construction decides
 * whether a click closes the activity with result 0, starts an SMS ticket request on the
 * activity's scope, or runs a plain callback. The activity constructor accepts any variant, while
 * the lambda constructor always sets 2.
 */
package app.xiaomi.ui

import android.app.Activity
import android.view.View
import com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MiLoginClickListener : View.OnClickListener {
    /** 0 cancels the login screen, 1 requests an SMS code, 2 runs [target] as a plain action. */
    val variant: Int
    val target: Any

    constructor(activity: MiPassportLoginActivity, variant: Int) {
        this.variant = variant
        this.target = activity
    }

    constructor(action: () -> Unit) {
        this.variant = 2
        this.target = action
    }

    override fun onClick(view: View) {
        when (variant) {
            0 -> {
                val activity: Activity = target as MiPassportLoginActivity
                // Result code 0 is Activity.RESULT_CANCELED.
                activity.setResult(0)
                activity.finish()
            }
            1 -> {
                val activity = target as MiPassportLoginActivity
                // The send button is disabled before the request starts, so a second tap cannot
                // launch another one; the button is not re-enabled here. Visibility 8 is
                // View.GONE, and 0 is View.VISIBLE.
                activity.sendSmsButton.isEnabled = false
                activity.statusText.visibility = 8
                activity.progressBar.visibility = 0
                // sendTicket runs on Dispatchers.IO, off the main thread.
                activity.scope.launch(Dispatchers.IO) { activity.sendTicket() }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                (target as () -> Unit).invoke()
            }
        }
    }
}
