/*
 * Each kind, including any unlisted one, only calls resetState on the owner.
 */
package app.ota.ui

import app.ota.OtaManager

class ActionLambda(val owner: OtaManager, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> owner.resetState()
            1 -> owner.resetState()
            else -> owner.resetState()
        }
    }
}
