package app.xiaomi.ui

import kotlin.jvm.internal.Lambda
import app.theme.AppColorPalettes
import app.theme.AppColors

class GroupFilterIconLambda(
    val selected: Boolean,
) : Lambda<Unit>(2), (m0.o, Int) -> Unit {
    override fun invoke(p1: m0.o, p2: Int) {
        // (p2 and 0xb) == 2 holds when bit 1 is the only one set among bits 0, 1 and 3; together
        // with p1.z() the drawing is skipped and p1.L() runs instead.
        if ((p2 and 0xb) == 2 && p1.z()) {
            p1.L()
        } else {
            // Build the filter icon once and cache it
            var icon: i1.f_2? = ud.a_2.b
            // The built icon is kept in the static ud.a_2.b, so the path below is built only on
            // the first call and reused afterwards.
            if (icon == null) {
                val builder = i1.e_2("Filled.FilterAlt", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                val fillType = i1.i0_2.a
                val fill = e1.l0_2(e1.t_2.b)
                val path = i1.g_2(0)
                path.i(4.25f, 5.61f)
                path.c(6.27f, 8.2f, 10.0f, 13.0f, 10.0f, 13.0f)
                path.n(6.0f)
                path.d(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                path.f(2.0f)
                path.d(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                path.n(-6.0f)
                path.d(0.0f, 0.0f, 3.72f, -4.8f, 5.74f, -7.39f)
                path.c(20.25f, 4.95f, 19.78f, 4.0f, 18.95f, 4.0f)
                path.e(5.04f)
                path.c(4.21f, 4.0f, 3.74f, 4.95f, 4.25f, 5.61f)
                path.b()
                i1.e_2.a(builder, path.k, fill)
                icon = builder.b()
                ud.a_2.b = icon
            }
            val size = 16f
            val modifier = androidx.compose.foundation.layout.c_2.l(y0.l_2.a, size)
            val tint: Long
            // Each branch passes its own key to p1.Q, calls p1.Q twice and p1.r once; the
            // p1.r(false) after the if pairs with the first p1.Q of whichever branch ran.
            if (selected) {
                p1.Q(-531338730)
                p1.Q(-2042549896)
                val colors = p1.k(AppColorPalettes.LocalAppColors) as AppColors
                p1.r(false)
                tint = colors.primary
            } else {
                p1.Q(-531338701)
                p1.Q(-2042549896)
                val colors = p1.k(AppColorPalettes.LocalAppColors) as AppColors
                p1.r(false)
                tint = colors.textHint
            }
            p1.r(false)
            j0.p2.b(icon, "组过滤", modifier, tint, p1, 432, 0)
        }
    }
}
