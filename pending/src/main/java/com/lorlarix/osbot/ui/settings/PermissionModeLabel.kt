/*
 * Turns a ToolPermissionMode into displayed text inside a two-argument lambda. invoke casts its
 * first argument to m0.o and its second to Number, then either calls composer.L() or looks the
 * mode up in the map returned by permissionModeLabels and passes the text to t7_2.b. Branch 0 and
 * every other branch value run the same steps, so branch does not change the output.
 */
package com.lorlarix.osbot.ui.settings

import com.lorlarix.osbot.tools.ToolPermissionMode
import app.call.ui.t7_2

/** Shows the label of [mode], falling back to the enum name when no label exists. */
class PermissionModeLabelLambda(
    @JvmField val mode: ToolPermissionMode,
    @JvmField val branch: Int,
) : kotlin.jvm.internal.Lambda<Unit>(2), Function2<Any?, Any?, Unit> {
    override fun invoke(composerArg: Any?, changedArg: Any?) {
        when (branch) {
            0 -> {
                val composer = composerArg as m0.o
                // The changed flags are masked with 0xb. For changed = 6, 6 and 0xb = 2, so when
                // composer.z() is true, composer.L() runs and t7_2.b is not called. For changed =
                // 7 the mask gives 3 and the text is shown.
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val labels = permissionModeLabels(composer)
                    val permissionMode = this.mode
                    // A mode with no map entry yields null here; the String? cast keeps that null
                    // so the enum name is used.
                    val label = labels[permissionMode] as String?
                    t7_2.b(
                        label ?: permissionMode.name, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        null, composer, 0, 0, 131070,
                    )
                }
            }
            else -> {
                val composer = composerArg as m0.o
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val labels = permissionModeLabels(composer)
                    val permissionMode = this.mode
                    val label = labels[permissionMode] as String?
                    t7_2.b(
                        label ?: permissionMode.name, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        null, composer, 0, 0, 131070,
                    )
                }
            }
        }
    }
}
