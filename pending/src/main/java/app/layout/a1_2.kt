/*
 * Keeps one e0_2 bounds value in an m0.p_2.I holder and answers every c1_2 side query from the
 * value current at call time, ignoring density and layout direction; f replaces that value in
 * place.
 */
package app.layout

import n2.Density
import n2.LayoutDirection

class a1_2(bounds: e0_2, @JvmField val a: String) : c1_2 {
    @JvmField
    val b = m0.p_2.I(bounds, m0.q0_2.o)

    fun e(): e0_2 = b.value as e0_2

    override fun a(density: Density): Int = e().b
    override fun b(density: Density): Int = e().d
    override fun c(density: Density, layoutDirection: LayoutDirection): Int = e().a
    override fun d(density: Density, layoutDirection: LayoutDirection): Int = e().c

    fun f(bounds2: e0_2) { b.value = bounds2 }
    override fun hashCode(): Int = e().hashCode()
    /**
     * Labels e().a through e().d as left, top, right and bottom; the name a is used only here, not
     * in equals or hashCode.
     */
    override fun toString(): String = a + "(left=" + e().a + ", top=" + e().b + ", right=" + e().c + ", bottom=" + e().d + ")"
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is a1_2) return false
        return e() == other.e()
    }
}
