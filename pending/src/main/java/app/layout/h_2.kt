/*
 * Two-argument function object returning Int, with k choosing the case. Case 0 computes a value
 * from a size and a LayoutDirection. Cases 1 and up call one of b, n, M or m on an r1.g0, passing
 * the second argument as Int. The companion holds k 0 to 16, which g0 uses in pairs.
 */
package app.layout

import n2.LayoutDirection

class h_2(@JvmField val k: Int) : (Any?, Any?) -> Int {
    override fun invoke(first: Any?, second: Any?): Int {
        return when (k) {
            // Centered offset in the given size, mirrored for right-to-left layouts
            0 -> { val v = (first as Number).toInt(); val s = (1 + (if (second as LayoutDirection != LayoutDirection.Ltr) -1.0f * -1 else -1.0f)) * (v / 2.0f); ud.a_2.x(s) }
            1 -> (first as r1.g0).b((second as Number).toInt())
            2 -> (first as r1.g0).n((second as Number).toInt())
            3 -> (first as r1.g0).n((second as Number).toInt())
            4 -> (first as r1.g0).b((second as Number).toInt())
            5 -> (first as r1.g0).M((second as Number).toInt())
            6 -> (first as r1.g0).n((second as Number).toInt())
            7 -> (first as r1.g0).m((second as Number).toInt())
            8 -> (first as r1.g0).b((second as Number).toInt())
            // Cases 9 to 16 repeat the call order of cases 1 to 8; the else branch handles 16 and
            // also any k above it.
            9 -> (first as r1.g0).b((second as Number).toInt())
            10 -> (first as r1.g0).n((second as Number).toInt())
            11 -> (first as r1.g0).n((second as Number).toInt())
            12 -> (first as r1.g0).b((second as Number).toInt())
            13 -> (first as r1.g0).M((second as Number).toInt())
            14 -> (first as r1.g0).n((second as Number).toInt())
            15 -> (first as r1.g0).m((second as Number).toInt())
            else -> (first as r1.g0).b((second as Number).toInt())
        }
    }
    companion object {
        @JvmField val l = h_2(0)
        @JvmField val m = h_2(1)
        @JvmField val n = h_2(2)
        @JvmField val o = h_2(3)
        @JvmField val p = h_2(4)
        @JvmField val q = h_2(5)
        @JvmField val r = h_2(6)
        @JvmField val s = h_2(7)
        @JvmField val t = h_2(8)
        @JvmField val u = h_2(9)
        @JvmField val v = h_2(10)
        @JvmField val w = h_2(11)
        @JvmField val x = h_2(12)
        @JvmField val y = h_2(13)
        @JvmField val z = h_2(14)
        @JvmField val A = h_2(15)
        @JvmField val B = h_2(16)
    }
}
