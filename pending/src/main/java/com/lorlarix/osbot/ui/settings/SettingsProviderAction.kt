package com.lorlarix.osbot.ui.settings

import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Lambda

/**
 * Click actions of the settings screen: variants 0 and 1 select a provider and close the menu,
 * any other variant submits the text held in [state].
 */
class SettingsProviderAction(
    @JvmField val model: SettingsViewModel,
    @JvmField val state: m0.v0_2<Any?>,
    @JvmField val variant: Int
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        when (variant) {
            0 -> {
                // state is set to false right after the call with the fixed "openai" name. Variant
                // 1 does the same with "anthropic".
                de.i0_2.v(model.viewModelScope, null, null, SettingsCoroutineBlock(model, "openai", null, 5), 3)
                state.value = false
            }
            1 -> {
                de.i0_2.v(model.viewModelScope, null, null, SettingsCoroutineBlock(model, "anthropic", null, 5), 3)
                state.value = false
            }
            else -> {
                // state must hold a String here. Its text is passed as is, and state is left
                // unchanged.
                val text = state.value as String
                de.i0_2.v(model.viewModelScope, null, null, SettingsCoroutineBlock(model, text, null, 2), 3)
            }
        }
    }
}
