/*
 * Chooses which AppUtils renderer draws a call: kind 0 uses renderCallItem and any other kind uses
 * renderCallRow. Both receive the same onAction callback.
 */
package app.login.coroutine

import androidx.compose.runtime.Composable
import app.call.settings.CallRecordEntity
import app.ui.common.AppUtils

class CallItemHost constructor(private val kind: Int, private val call: CallRecordEntity, private val onAction: () -> Unit) {
    @Composable
    public operator fun invoke() {
        when (kind) {
            0 -> AppUtils.renderCallItem(call, onAction)
            else -> AppUtils.renderCallRow(call, onAction)
        }
    }
}
