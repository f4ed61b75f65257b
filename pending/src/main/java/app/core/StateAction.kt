/*
 * Runs one of four side effects, chosen by kind, when called with no arguments, casting the stored
 * receiver to the type that effect needs. The effects are toggling a PromptType, resuming a task,
 * moving view focus, and switching the window's light appearance. The enabled flag means something
 * different for each kind.
 */
package app.core

import android.app.Activity
import android.os.Build
import android.view.View
import app.coroutine.ArgumentBuilderHolder
import app.insets.InsetsControllerApi30
import app.insets.LegacyInsetsController
import app.tasks.ExecuteWithArgContinuation

class StateAction(
    private val receiver: Any,
    private val enabled: Boolean,
    private val kind: Int
) : () -> Unit {
    /**
     * Takes the same fields as the primary constructor, with the first two arguments swapped.
     */
    constructor(enabled: Boolean, receiver: Any, kind: Int) : this(receiver, enabled, kind)

    override fun invoke() {
        when (kind) {
            0 -> {
                val tp = receiver as PromptType
                tp.setEnabled(enabled)
            }

            1 -> {
                // When enabled is false, kind 1 does nothing and the receiver is never cast.
                if (enabled) {
                    val task = receiver as ExecuteWithArgContinuation
                    task.resume()
                }
            }

            2 -> {
                val view = receiver as View
                if (enabled) {
                    view.clearFocus()
                } else {
                    view.requestFocus()
                }
            }

            else -> {
                val view = receiver as View
                val context = view.context
                // The view's context must be an Activity; any other context throws
                // ClassCastException here.
                val window = (context as Activity).window
                val holder = ArgumentBuilderHolder(view)
                // The window controller implementation depends on the platform level.
                if (Build.VERSION.SDK_INT >= 30) {
                    val controller = InsetsControllerApi30(window, holder)
                    // Light appearance is the inverse of enabled: enabled true sets it to false,
                    // and enabled false sets it to true.
                    controller.setLightAppearance(!enabled)
                } else {
                    val controller = LegacyInsetsController(window, holder)
                    controller.setLightAppearance(!enabled)
                }
            }
        }
    }
}
