/*
 * Zero-argument callback whose variant selects the block passed, along with the model's
 * viewModelScope, to de.i0_2.v: SettingsTaskBlock or SettingsCoroutineBlock, each built with a
 * different trailing number.
 */
package com.lorlarix.osbot.ui.settings

import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Lambda

/**
 * Prompt actions: variant 0 resets the prompt, any other variant saves the current prompt.
 * Both mark [doneState] afterwards.
 */
class PromptAction(
    @JvmField val model: SettingsViewModel,
    @JvmField val promptState: m0.v0_2<String>,
    @JvmField val doneState: m0.v0_2<Boolean>,
    @JvmField val variant: Int
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        when (variant) {
            0 -> {
                de.i0_2.v(model.viewModelScope, null, null, SettingsTaskBlock(model, null, 5), 3)
                promptState.value = ""
                doneState.value = true
            }
            else -> {
                // The prompt is read before the block is built, so the block gets the text as it
                // stood when the callback ran.
                val prompt = promptState.value
                de.i0_2.v(model.viewModelScope, null, null, SettingsCoroutineBlock(model, prompt, null, 9), 3)
                doneState.value = true
            }
        }
    }
}
