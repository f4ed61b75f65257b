/*
 * Provides the content of an AnimatedVisibility scope: a column that starts with a 12-unit
 * element, followed by either ThinkingTimeline over items, when isExpanded is true, or
 * InProgressIndicator. The receiver, the composer and the number arrive as untyped arguments and
 * are cast first.
 */
package app.chat.ui

class VisibilityContentLambda(
    val isExpanded: Boolean,
    val items: List<Any>,
    val showDetails: Boolean,
    val onItemClick: sd.c_2,
    val onItemLongClick: sd.c_2
) : kotlin.jvm.internal.j(3), sd.f_2 {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        val AnimatedVisibility = p1 as r.o
        val composer = p2 as m0.o
        val it = p3 as Number
        kotlin.jvm.internal.i_2.f(AnimatedVisibility, "\$this\$AnimatedVisibility")
        composer.Q(-483455358)
        // The column is built in the same order as in MessageItem: policy, key hash and locals are
        // read, then T, then m or f0 depending on composer.O, then policy and locals are set and
        // the key hash is refreshed when needed.
        val rememberColumnMeasurePolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
        composer.Q(-1323940314)
        val map = composer.P
        val materialize = composer.n()
        val directlySetComposable = t1.i_2.b
        val modifier = y0.l_2.a
        val content = r1.x0_2.h(modifier)
        composer.T()
        if (composer.O) {
            composer.m(directlySetComposable)
        } else {
            composer.f0()
        }
        m0.p_2.Q(rememberColumnMeasurePolicy, composer, t1.i_2.e)
        m0.p_2.Q(materialize, composer, t1.i_2.d)
        val setCompositeKeyHash = t1.i_2.f
        if (composer.O || !kotlin.jvm.internal.i_2.a(composer.H(), map)) {
            ComposeGroups.updateCompositeKeyHash(map, composer, map, setCompositeKeyHash)
        }
        ComposeGroups.invokeSkippableContent(0, content, m0.t1_2(composer), composer, 2058660585)
        sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, 12))
        // Each branch opens its own group key and closes it with r(false), so switching isExpanded
        // changes which keyed group is present.
        if (isExpanded) {
            composer.Q(968642041)
            ThinkingComponents.ThinkingTimeline(this.items, this.showDetails, this.onItemClick, this.onItemLongClick, composer, 8)
            composer.r(false)
        } else {
            composer.Q(968642330)
            ThinkingComponents.InProgressIndicator(0, composer)
            composer.r(false)
        }
        // Closes the groups opened for the column before returning ed.w_2.a.
        ComposeGroups.endGroups(composer, false, true, false, false)
        return ed.w_2.a
    }
}
