/*
 * Click guard that reads enabled at click time, runs action when it is true and otherwise shows a
 * toast; the two variants differ only in the message shown.
 */
package app.xiaomi.ui

import android.content.Context
import android.widget.Toast
import kotlin.jvm.internal.Lambda

/** Runs [action] when [enabled] holds, else shows a hint; [variant] picks the hint. */
class ToastFallbackAction(
    val action: () -> Unit,
    val context: Context,
    val enabled: m0.v0_2<Boolean>,
    val variant: Int,
) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        when (variant) {
            0 -> {
                if (enabled.value) {
                    action.invoke()
                } else {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, "请先开启米家智能助手后再配置能力", 0).show()
                }
            }
            else -> {
                if (enabled.value) {
                    action.invoke()
                } else {
                    Toast.makeText(context, "请先开启摄像头访问后再配置", 0).show()
                }
            }
        }
    }
}
