/*
 * Text-change callback that writes each new string into index and resets viewModel to null; kind
 * does not change what it does.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsTextSetter(
    private val index: MutableState<String>,
    private val viewModel: MutableState<String?>,
    private val kind: Int,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        // Both kinds store the new text and clear the pending error.
        when (kind) {
            0 -> {
                index.value = value
                viewModel.value = null
            }
            else -> {
                index.value = value
                viewModel.value = null
            }
        }
    }
}
