/*
 * Passes the palette's cardColor, shape b0.e_2.a(16) and a SaveStatus built from all fifteen
 * constructor values, in the same order, to s6_2.a.
 */
package app.xiaomi.ui

import app.theme.AppColorPalettes
import app.theme.AppColors
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig
import app.call.ui.s6_2
import kotlin.jvm.internal.Lambda

class GroupItemContent(
    val groupName: String,
    val expanded: Boolean,
    val checkedStates: w0.t_2<String, Boolean>,
    val groupEntries: List<*>,
    val hasRules: Boolean,
    val filterState: m0.v0_2<Boolean>,
    val scope: ie.e_2,
    val excludeState: m0.v0_2<Boolean>,
    val includeState: m0.v0_2<Boolean>,
    val sortState: m0.v0_2<Boolean>,
    val editState: m0.v0_2<Boolean>,
    val deleteState: m0.v0_2<Boolean>,
    val hoverState: m0.v0_2<Boolean>,
    val focusState: m0.v0_2<Boolean>,
    val rulesState: m0.v0_2<SpecFilterConfig>
) : Lambda<Unit>(3), Function3<x.a_2, m0.o, Int, Unit> {
    override fun invoke(itemScope: x.a_2, composer: m0.o, changed: Int) {
        // The body is replaced by composer.L() only when changed masked with 0x51 is exactly 16
        // and composer.z() holds; changed 16 can skip, while 17 masks to 17 and always draws.
        if ((changed and 0x51) == 16 && composer.z()) {
            composer.L()
        } else {
            composer.Q(-2042549896)
            val colors = composer.k(AppColorPalettes.LocalAppColors) as AppColors
            composer.r(false)
            val cardColor = colors.cardColor
            val shape = b0.e_2.a(16)
            s6_2.a(null, shape, cardColor, 0L, 0f, 0f, null,
                u0.f_2.b(composer, -1157057945, SaveStatus(groupName, expanded, checkedStates, groupEntries, hasRules, filterState, scope, excludeState, includeState, sortState, editState, deleteState, hoverState, focusState, rulesState)),
                composer, 12582912, 121)
        }
    }
}
