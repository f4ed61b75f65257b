/*
 * Wraps a one-argument callback that turns its argument into an Int and passes it to state.g,
 * choosing the conversion by kind; it always returns ed.w_2.a.
 */
package app.chat.ui

class StateUpdater(val state: m0.z0_2, val kind: Int) : kotlin.jvm.internal.j(1),
    sd.c_2 {

    override fun invoke(p0: Any?): Any {
        when (this.kind) {
            0 -> {
                // Kinds 0 and 1 keep only the low 32 bits of field a. Example: a =
                // 0x0000000500000007 gives 7.
                val value = ((p0 as n2.k_2).a and 0xffffffffL).toInt()
                state.g(value)
            }
            1 -> {
                val value = ((p0 as n2.k_2).a and 0xffffffffL).toInt()
                state.g(value)
            }
            2 -> {
                // The float is truncated toward zero: 3.7 gives 3 and -3.7 gives -3. Kinds 3 and
                // above use a plain toInt.
                val value = (p0 as Number).toFloat().toInt()
                state.g(value)
            }
            3 -> {
                val value = (p0 as Number).toInt()
                state.g(value)
            }
            4 -> {
                val value = (p0 as Number).toInt()
                state.g(value)
            }
            5 -> {
                val value = (p0 as Number).toInt()
                state.g(value)
            }
            else -> {
                val value = (p0 as Number).toInt()
                state.g(value)
            }
        }
        return ed.w_2.a
    }
}
