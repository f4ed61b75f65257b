package app.ui.compose2

import kotlin.jvm.internal.Lambda

/**
 * Pointer callbacks forwarded to [handler].
 * kind 0 passes the offset to `a`; any other kind passes the position change
 * to `d` and consumes the event.
 */
class PointerLambda(
    val handler: c0.l1_2,
    val kind: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val offset = (p1 as d1.c_2).a
            handler.a(offset)
            Unit
        }
        else -> {
            val change = p1 as o1.r_2
            val delta = o1.p_2.f(change, false)
            handler.d(delta)
            // The change is consumed only after d has received the delta. Kind 0 returns without
            // consuming anything.
            change.a()
            Unit
        }
    }
}
