/*
 * Coroutine state machine that, on its first run, fetches the token storage and passes a
 * DeviceFilterState built from it and savedCount to de.i0_2.F with de.q0_2.c. label records that
 * this call was made, so a later resume only checks for failure and finishes.
 */
package app.xiaomi.ui

import app.devicefilter.DeviceFilterState
import miot.spec.MIoTClientManager
import app.coroutines.util.ComposeHelpers

/** Coroutine body that runs the token storage task in another coroutine context. */
class DeviceLoadCoroutine(
    val savedCount: Int,
    completion: jd.d_2?,
) : ld.i_2(2, completion), Function2<Any?, Any?, Any?> {
    var label: Int = 0

    override fun invokeSuspend(p1: Any?): Any? {
        val suspended = kd.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                ComposeHelpers.throwOnFailure(p1)
                val storage = MIoTClientManager.getTokenStorage()
                // label is set before the call, so a resume enters branch 1 instead of fetching
                // again.
                label = 1
                val outcome = de.i0_2.F(de.q0_2.c, DeviceFilterState(storage, savedCount, null, 0), this)
                return if (outcome === suspended) suspended else Unit
            }
            1 -> {
                ComposeHelpers.throwOnFailure(p1)
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    override fun create(value: Any?, completion: jd.d_2): jd.d_2 {
        return DeviceLoadCoroutine(savedCount, completion)
    }

    /**
     * Each invoke builds a fresh instance carrying savedCount and starts it with Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as jd.d_2) as DeviceLoadCoroutine).invokeSuspend(Unit)
    }
}
