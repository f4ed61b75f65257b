/*
 * Sets flagValue to true when flagState is true and otherwise calls onFallback; both branches of
 * the when on kind run identical code, so kind does not change what happens.
 */
package app.xiaomi.ui

import androidx.compose.runtime.MutableState

class ToggleOrRunAction(private val onFallback: () -> Unit, private val flagState: MutableState<Boolean>, private val flagValue: MutableState<Boolean>, private val kind: Int) : Function0<Unit> {
    override operator fun invoke() {
        when (kind) {
            0 -> {
                if (flagState.value) {
                    flagValue.value = true
                } else {
                    onFallback()
                }
            }
            else -> {
                if (flagState.value) {
                    flagValue.value = true
                } else {
                    onFallback()
                }
            }
        }
    }
}
