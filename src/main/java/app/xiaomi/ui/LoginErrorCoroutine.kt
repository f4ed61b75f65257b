/*
 * Reports a failed step on the passport login screen: kind 0 is the login request, kind 1
 * verification and any other value the SMS send. Each branch first checks that the activity is
 * neither finishing nor destroyed, so no view is touched after teardown.
 */
package app.xiaomi.ui

import android.view.View
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity

/**
 * Shows a login, verification or SMS sending failure on the activity, unless
 * it is finishing or destroyed, and re-enables the matching control.
 */
internal class LoginErrorCoroutine(
    private val activity: MiPassportLoginActivity,
    private val error: Exception,
    private val kind: Int,
) {
    fun run() {
        when (kind) {
            0 -> {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.showStatus(
                            error.message
                                    ?: activity.getString(R.string.xiaomi_login_error_unknown, "")
                    )
                    // Clears the loading state on the login button so the user can try again.
                    activity.setLoading(false, activity.loginButton)
                }
            }
            1 -> {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // A null message falls back to a fixed failure text.
                    activity.showStatus(error.message ?: "验证失败")
                    activity.setLoading(false, activity.verifyButton)
                }
            }
            else -> {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // This branch hides the progress bar and re-enables the send button directly,
                    // without setLoading.
                    activity.progressBar.visibility = View.GONE
                    activity.showStatus("发送失败: ${error.message}")
                    activity.sendSmsButton.isEnabled = true
                }
            }
        }
    }
}
