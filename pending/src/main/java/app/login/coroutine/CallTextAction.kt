/*
 * A no-argument function object that calls onText with the call record's id. Both kind branches do
 * exactly the same thing.
 */
package app.login.coroutine

import app.call.settings.CallRecordEntity
import app.navigation.NavGraphRoutes

class CallTextAction constructor(private val kind: Int, private val onText: NavGraphRoutes, private val call: CallRecordEntity) : () -> Unit {
    override operator fun invoke() {
        when (kind) {
            0 -> onText(call.id)
            else -> onText(call.id)
        }
    }
}
