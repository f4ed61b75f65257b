/*
 * Restarts a card composable: invoke calls ElevatedCard when kind is 0 and RoundedCardContainer
 * for any other kind. It passes the stored content and the changed flags captured at construction,
 * with the low bit forced on through updateChangedFlags.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags

class SettingsContentLambda7(content: ComposableLambda, changed: Int, kind: Int) : (Composer, Int) -> Unit {
    private val content: ComposableLambda
    private val changed: Int
    private val kind: Int

    // The restart reuses the flags captured at construction, not the ones passed in
    override operator fun invoke(composer: Composer, changed: Int) {
        val updated = updateChangedFlags(this.changed or 1)
        when (this.kind) {
            0 -> ElevatedCard(this.content, composer, updated)
            else -> RoundedCardContainer(this.content, composer, updated)
        }
    }

    init {
        this.kind = kind
        this.content = content
        this.changed = changed
    }
}
