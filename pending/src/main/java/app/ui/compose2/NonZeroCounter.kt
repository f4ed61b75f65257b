/*
 * Returns the next value from the holder's d counter as a zero-argument function, drawing again
 * whenever 0 comes out; both selector branches do the same work.
 */
package app.ui.compose2

class NonZeroCounter(
    holder: e0.f1_2,
    selector: Int,
) : () -> Any? {
    val selector: Int = selector
    val holder: e0.f1_2 = holder

    override fun invoke(): Any? {
        when (selector) {
            0 -> {
                val counter = holder as e0.i1_2
                // Never hands out 0.
                var value = counter.d.getAndIncrement()
                // Loops instead of checking once, so a counter sitting at 0 costs one extra draw
                // and this call returns 1.
                while (value == 0L) {
                    value = counter.d.getAndIncrement()
                }
                return value
            }

            else -> {
                val counter = holder as e0.i1_2
                var value = counter.d.getAndIncrement()
                while (value == 0L) {
                    value = counter.d.getAndIncrement()
                }
                return value
            }
        }
    }
}
