/*
 * Three-argument function object whose k picks the behaviour. For k from 0 to 7 it calls rc.a_2.j
 * with the measurable list, a fixed pair of h_2 instances, two Int arguments and two j0_2 values.
 * For 8, 9 or any other k, first and third are ignored and second must be the m0.o; it returns a
 * c0_2 around one insets field of the b_2.e holder.
 */
package app.layout

class g0(@JvmField val k: Int) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
        return when (k) {
            // Case n passes h_2 instances 2n+1 and 2n+2; only the j0_2 pair varies. Cases 0 and 2
            // use Horizontal then Vertical, 1 and 3 use Horizontal twice, 4 and 6 use Vertical
            // twice, and 5 and 7 use Vertical then Horizontal.
            0 -> rc.a_2.j(first as List<r1.g0>, h_2.m, h_2.n, second as Int, third as Int, j0_2.Horizontal, j0_2.Vertical)
            1 -> { val start = j0_2.Horizontal; rc.a_2.j(first as List<r1.g0>, h_2.o, h_2.p, second as Int, third as Int, start, start) }
            2 -> rc.a_2.j(first as List<r1.g0>, h_2.q, h_2.r, second as Int, third as Int, j0_2.Horizontal, j0_2.Vertical)
            3 -> { val start = j0_2.Horizontal; rc.a_2.j(first as List<r1.g0>, h_2.s, h_2.t, second as Int, third as Int, start, start) }
            4 -> { val start = j0_2.Vertical; rc.a_2.j(first as List<r1.g0>, h_2.u, h_2.v, second as Int, third as Int, start, start) }
            5 -> rc.a_2.j(first as List<r1.g0>, h_2.w, h_2.x, second as Int, third as Int, j0_2.Vertical, j0_2.Horizontal)
            6 -> { val start = j0_2.Vertical; rc.a_2.j(first as List<r1.g0>, h_2.y, h_2.z, second as Int, third as Int, start, start) }
            7 -> rc.a_2.j(first as List<r1.g0>, h_2.A, h_2.B, second as Int, third as Int, j0_2.Vertical, j0_2.Horizontal)
            8 -> {
                val composer = second as m0.o
                composer.Q(359872873)
                val holder = b_2.e(composer)
                // Remembered per insets holder
                composer.Q(1157296644)
                val changed = composer.f(holder)
                var modifier = composer.H()
                // A new c0_2 around holder.c is built and stored with c0 only when f(holder)
                // returns true or H() yields the m0.k_2.a sentinel. Otherwise the object H()
                // returned is cast and returned unchanged.
                if (changed || modifier === m0.k_2.a) {
                    modifier = c0_2(holder.c)
                    composer.c0(modifier)
                }
                // The two r(false) calls match the two Q calls above; keep them paired and in this
                // order when editing the branch. Cases 9 and else repeat this pattern with
                // holder.e and holder.f.
                composer.r(false)
                val result = modifier as c0_2
                composer.r(false)
                result
            }
            9 -> {
                val composer = second as m0.o
                composer.Q(359872873)
                val holder = b_2.e(composer)
                composer.Q(1157296644)
                val changed = composer.f(holder)
                var modifier = composer.H()
                if (changed || modifier === m0.k_2.a) {
                    modifier = c0_2(holder.e)
                    composer.c0(modifier)
                }
                composer.r(false)
                val result = modifier as c0_2
                composer.r(false)
                result
            }
            else -> {
                val composer = second as m0.o
                composer.Q(359872873)
                val holder = b_2.e(composer)
                composer.Q(1157296644)
                val changed = composer.f(holder)
                var modifier = composer.H()
                if (changed || modifier === m0.k_2.a) {
                    modifier = c0_2(holder.f)
                    composer.c0(modifier)
                }
                composer.r(false)
                val result = modifier as c0_2
                composer.r(false)
                result
            }
        }
    }
    /**
     * Shared instances exist only for k 0 to 7; the composer-based cases need a g0 constructed
     * with 8, 9 or another value.
     */
    companion object {
        @JvmField val l = g0(0)
        @JvmField val m = g0(1)
        @JvmField val n = g0(2)
        @JvmField val o = g0(3)
        @JvmField val p = g0(4)
        @JvmField val q = g0(5)
        @JvmField val r = g0(6)
        @JvmField val s = g0(7)
    }
}
