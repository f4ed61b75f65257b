/*
 * Wraps an action so that each call first performs haptic feedback constant kind on view, then
 * runs the action.
 */
package app.chat.ui

import android.view.HapticFeedbackConstants
import android.view.View

/** 动作包装：先触发触觉反馈，再执行动作 */
class HapticAction(private val view: View, private val action: () -> Unit, private val kind: Int) : () -> Unit {
    override fun invoke() {
        view.performHapticFeedback(kind)
        action()
    }
}
