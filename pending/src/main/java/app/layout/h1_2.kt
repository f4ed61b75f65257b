package app.layout

/**
 * Measures a single child while keeping at most one constraint minimum, chosen by x. It then
 * places the child at the offset that callback y returns for the leftover space.
 */
class h1_2 : y0.n_2(), t1.w_2 {
    @JvmField
    var x: w_2? = null
    @JvmField
    var y: ((n2.k_2, n2.LayoutDirection) -> n2.i_2)? = null

    override fun h(measureScope: r1.j0_2, measurable: r1.g0, constraints: Long): r1.i0_2 {
        // The minimum width is kept only when x is Vertical, and the minimum height only when x is
        // Horizontal; a null x sets both to 0.
        val minWidth = if (x != w_2.Vertical) 0 else n2.a_2.j(constraints)
        val minHeight = when (x) {
            w_2.Horizontal -> n2.a_2.i(constraints)
            else -> 0
        }
        val p = measurable.t(lf.l_2.b(minWidth, n2.a_2.h(constraints), minHeight, n2.a_2.g(constraints)))
        val width = e5.f_2.i(p.k, n2.a_2.j(constraints), n2.a_2.h(constraints))
        val height = e5.f_2.i(p.l, n2.a_2.i(constraints), n2.a_2.g(constraints))
        return measureScope.x(width, height, fd.v_2.k, { placementScope: r1.q0_2 ->
            // Position within the free space given by the alignment callback
            val freeSpace = u9.a_2.b(width - p.k, height - p.l)
            // y must be set before placement runs, or the !! throws NullPointerException. For
            // example, width 200 with p.k 150 leaves 50 of free width.
            val offset = y!!.invoke(n2.k_2(freeSpace), measureScope.layoutDirection)
            r1.q0_2.f(placementScope, p, offset.a)
        })
    }
}
