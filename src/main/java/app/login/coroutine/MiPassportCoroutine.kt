package app.login.coroutine

import android.view.View
import com.lorlarix.osbot.ui.settings.ixnetra.MiPassportLoginActivity
import app.xiaomi.ui.SmsResendCountdown
import org.json.JSONObject

/**
 * 发送验证码结果
 * 处理验证码发送后的 UI 更新（倒计时启动或错误提示）
 */
internal fun MiPassportLoginActivity.onSendCodeResult(code: Int, json: JSONObject) {
    // The result may arrive after the screen closed; skip all view updates then.
    if (isFinishing || isDestroyed) return
    progressBar.visibility = View.GONE
    if (code == 0) {
        // Cancel any running countdown first so two timers never drive the resend button at once.
        countDownTimer?.cancel()
        sendSmsButton.isEnabled = false
        countDownTimer = SmsResendCountdown(this, themeColors, 60_000).start()
        verifyHintText.text = "验证码已发送至账号绑定的手机号"
    } else {
        // Server "tips" text wins; code-specific messages apply only when it is empty.
        var msg = json.optString("tips", "")
        if (msg.isEmpty()) {
            msg = when (code) {
                70016 -> "会话已过期，请重新登录"
                70021 -> "发送过于频繁，请稍后再试"
                70022 -> "短信发送次数超限，请明天再试"
                else  -> json.optString("desc", "发送失败 ($code)")
            }
        }
        showStatus(msg)
        sendSmsButton.isEnabled = true
    }
}
