/*
 * Wraps a c1_2 insets value, measures its child and also provides a value under key f1_2.a. g
 * reads the value that an enclosing provider put under that key and rebuilds both holders from it.
 * h then measures with holder b, so until g first runs both holders still contain a itself.
 */
package app.layout

class c0_2(@JvmField val a: c1_2) : r1.t_2, s1.c_2, s1.f_2<c1_2> {
    @JvmField
    val b = m0.p_2.I(a, m0.q0_2.o)
    @JvmField
    val c = m0.p_2.I(a, m0.q0_2.o)

    override val key: s1.h_2<c1_2> get() = f1_2.a
    override val value: c1_2 get() = c.value as c1_2

    override fun h(measureScope: r1.j0_2, measurable: r1.g0, constraints: Long): r1.i0_2 {
        val insets2 = b.value as c1_2
        val insetLeft = insets2.c(measureScope, measureScope.layoutDirection)
        val insetTop = insets2.a(measureScope)
        val insetRight = insets2.d(measureScope, measureScope.layoutDirection)
        val insetBottom = insets2.b(measureScope)
        // Example: left 10 and right 20 give horizontalInset 30. The constraints are passed with
        // -30 and -verticalInset, and 30 is added back to the measured k before the width call.
        val horizontalInset = insetRight + insetLeft
        val verticalInset = insetBottom + insetTop
        val p = measurable.t(lf.l_2.E(-horizontalInset, -verticalInset, constraints))
        val width = lf.l_2.n(p.k + horizontalInset, constraints)
        val height = lf.l_2.m(p.l + verticalInset, constraints)
        return measureScope.x(width, height, fd.v_2.k, j0.b3_2(p, insetLeft, insetTop, 1))
    }

    override fun g(scope: s1.g_2) {
        val consumedInsets = scope.c(f1_2.a) as c1_2
        b.value = x_2(a, consumedInsets)
        c.value = y0_2(consumedInsets, a)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is c0_2) return false
        // Equality and hashCode use only a, never the contents of holders b and c.
        return other.a == a
    }

    override fun hashCode(): Int = a.hashCode()
}
