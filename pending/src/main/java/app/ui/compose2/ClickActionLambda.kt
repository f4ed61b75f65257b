/*
 * Bundles several no-argument click handlers in one function object and picks the behaviour by
 * kind. The secondary constructors fix kind at 2, 1 or 3, so kind 0 and any other value can only
 * come from the primary constructor. invoke casts target and payload to whatever its branch needs,
 * so pairing a kind with the wrong objects throws ClassCastException when the handler runs. Kind 0
 * returns true, and every other kind returns Unit.
 */
package app.ui.compose2

import android.view.View
import com.lorlarix.osbot.ui.settings.SettingsViewModel
import com.lorlarix.osbot.ui.settings.SettingsSaveCoroutine

class ClickActionLambda(
    val target: Any?,
    val flag: Boolean,
    val payload: Any?,
    val kind: Int,
) : () -> Any {

    constructor(view: View, onToggle: (Boolean) -> Unit, flag: Boolean) : this(view, flag, onToggle, 2)

    constructor(model: SettingsViewModel, flag: Boolean, s: String) : this(model, flag, s, 1)

    /**
     * Argument order differs from the primary constructor: flag comes first here, registry becomes
     * target and key becomes payload.
     */
    constructor(flag: Boolean, registry: l4.d_2, key: String) : this(registry, flag, key, 3)

    override operator fun invoke(): Any {
        when (kind) {
            0 -> {
                val textState = target as g2_2
                val focusRequester = payload as c1.n_2
                if (!textState.b()) {
                    focusRequester.a()
                } else if (!flag) {
                    val keyboardController = textState.c
                    if (keyboardController != null) {
                        val inputService = (keyboardController as u1.i1_2).a
                        if (inputService.b.get() != null) {
                            inputService.a.a(h2.x_2.ShowKeyboard)
                        }
                    }
                }
                return true
            }
            1 -> {
                val viewModel = target as SettingsViewModel
                // When flag is true an empty string is saved instead of payload, so payload is
                // cast to String only when flag is false.
                val model = if (flag) "" else (payload as String)
                de.i0_2.v(
                    androidx.lifecycle.p0_2.h(viewModel), null, null,
                    SettingsSaveCoroutine(viewModel, model, null, 10), 3
                )
                return Unit
            }
            2 -> {
                (target as View).performHapticFeedback(6)
                @Suppress("UNCHECKED_CAST")
                (payload as (Boolean) -> Unit).invoke(!flag)
                return Unit
            }
            3 -> {
                if (flag) {
                    val registry = target as l4.d_2
                    val key = payload as String
                    registry.a.f(key)
                }
                return Unit
            }
            else -> {
                val expanded = target as w0.t_2
                val urn = payload as String
                // Stores the inverse of flag under urn, so a handler built with flag true writes
                // false.
                expanded.put(urn, !flag)
                return Unit
            }
        }
    }
}
