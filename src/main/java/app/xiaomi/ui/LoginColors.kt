package app.xiaomi.ui

/** Colours of the passport login screen's fields and resend button. */
class LoginColors(
    @JvmField val accent: Int,
    @JvmField val strokeColor: Int,
    @JvmField val focusedStrokeColor: Int,
    @JvmField val countdownText: Int,
    @JvmField val countdownStroke: Int,
)
