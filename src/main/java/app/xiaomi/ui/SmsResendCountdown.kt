/*
 * Runs a resend cooldown on the activity's send-code button. Each one-second tick shows the
 * remaining seconds in the countdown colours. When the timer finishes, it restores the resend
 * label, re-enables the button and switches the text and stroke to the accent colour. The stroke
 * is recoloured only when the button's background is a GradientDrawable.
 */
package app.xiaomi.ui

import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity

/**
 * Countdown timer for the SMS resend button in the Xiaomi passport login.
 * Ticks every second and updates the send-code button text and styling.
 */
class SmsResendCountdown(
    private val activity: MiPassportLoginActivity,
    private val cs: LoginColors,
    countdownMs: Long,
) : CountDownTimer(countdownMs, 1000) {

    override fun onFinish() {
        activity.sendSmsButton.text = activity.getString(R.string.xiaomi_verify_resend)
        // Only onFinish changes isEnabled; onTick leaves it as it is.
        activity.sendSmsButton.isEnabled = true
        activity.sendSmsButton.setTextColor(cs.accent)
        val drawable = activity.sendSmsButton.background
        if (drawable is GradientDrawable) {
            drawable.setStroke(activity.dp(1), cs.accent)
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division rounds down, so 4,999 ms left shows as 4.
        val secondsLeft = millisUntilFinished / 1000L
        activity.sendSmsButton.text = activity.getString(R.string.xiaomi_verify_resend_code, secondsLeft)
        activity.sendSmsButton.setTextColor(cs.countdownText)
        val drawable = activity.sendSmsButton.background
        if (drawable is GradientDrawable) {
            drawable.setStroke(activity.dp(1), cs.countdownStroke)
        }
    }
}
