/*
 * Exposes a c1_2 insets source through the p0_2 interface. Each override asks the insets for one
 * side on every call and passes that Int through density.N, so the results track whatever the
 * insets report at that moment.
 */
package app.layout

import n2.Density
import n2.LayoutDirection

class InsetsPaddingValues(
    @JvmField val insets: c1_2,
    @JvmField val density: Density
) : p0_2 {

    /**
     * Uses insets.c, the side that a1_2's toString labels left; a() below uses insets.d, the side
     * it labels right.
     */
    override fun c(layoutDirection: LayoutDirection): Float =
        density.N(insets.c(density, layoutDirection))

    override fun a(layoutDirection: LayoutDirection): Float =
        density.N(insets.d(density, layoutDirection))

    override fun d(): Float {
        return density.N(insets.a(density))
    }

    override fun b(): Float =
        density.N(insets.b(density))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InsetsPaddingValues) return false

        // Two instances are equal only when both the insets and the density match; hashCode
        // combines the same two fields.
        return insets == other.insets && density == other.density
    }

    override fun hashCode(): Int {
        var result = insets.hashCode()
        result = 31 * result + density.hashCode()
        return result
    }

    override fun toString(): String {
        return "InsetsPaddingValues(insets=$insets, density=$density)"
    }
}
