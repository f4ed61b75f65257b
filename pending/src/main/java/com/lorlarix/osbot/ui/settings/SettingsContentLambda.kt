/*
 * Holds six untyped captured values plus a branch number. On invoke, it casts them to the types
 * that branch expects and hands them, with the composer, to one callee. The three secondary
 * constructors only fix, drop or reorder arguments: one sets branch 0, one discards a flags value,
 * and the transition form stores its arguments in the slots that branch 4 reads. Branch 4 and the
 * final branch keep values across calls by reading composer.H(), comparing the result with the
 * empty marker and storing new values with composer.c0, each between composer.Q and
 * composer.r(false). A capture of the wrong type fails with ClassCastException at invoke time, not
 * at construction.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.LayoutWeightElement
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules
import app.call.ui.c7_2
import app.call.ui.t7_2
import app.call.ui.u7_2
import app.call.ui.v7_2
import app.call.ui.x7_2

/**
 * Composable lambda that picks one of several settings UI bodies by [branch]
 * and feeds it the six captured values.
 */
class SettingsContentLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val sixth: Any?,
    @JvmField val branch: Int,
) : kotlin.jvm.internal.Lambda<Unit>(2), Function2<Any?, Any?, Unit> {
    // The trailing flags argument is not used; this form always runs branch 0.
    constructor(
        firstNav: e4.p_2,
        secondNav: e4.p_2,
        thirdNav: e4.p_2,
        fourthNav: e4.p_2,
        onBack: () -> Unit,
        model: SettingsViewModel,
        flags: Int,
    ) : this(firstNav as Any?, secondNav, thirdNav, fourthNav, onBack, model, 0)

    /**
     * Drops flags and keeps branch exactly as given, so the caller's number alone decides which
     * body invoke runs.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        sixth: Any?,
        flags: Int,
        branch: Int,
    ) : this(first, second, third, fourth, fifth, sixth, branch)

    /**
     * Stores key in the third slot and factory in the fifth, the reverse of the parameter order,
     * because branch 4 reads the key from third and the factory from fifth. targetValue lands in
     * second, which branch 4 compares with the transition's target.
     */
    constructor(
        transition: s.d1_2,
        targetValue: Any?,
        factory: (Any?) -> Any?,
        key: r.j,
        holder: w0.q_2,
        content: u0.a_2,
    ) : this(transition, targetValue, key, holder, factory, content, 4)

    /**
     * Each branch casts composerArg to m0.o and changedArg to Number. A non-Number changedArg
     * throws ClassCastException even in branches 0 to 2, which cast it and then ignore the value.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?) {
        val modifierCompanion = y0.l_2.a
        // Compared by identity with composer.H() in branch 4 and the final branch. A match means
        // nothing has been stored in that slot yet, so a new value is built and stored with
        // composer.c0.
        val empty = m0.k_2.a
        when (branch) {
            0 -> {
                val composer = composerArg as m0.o
                (changedArg as Number).toInt()
                // No flags test here: every call forwards the four e4.p_2 values, the callback and
                // the SettingsViewModel, in slot order, with m0.p_2.S(1) as the trailing argument.
                SettingsScreenContent(
                    first as e4.p_2,
                    second as e4.p_2,
                    third as e4.p_2,
                    fourth as e4.p_2,
                    fifth as () -> Unit,
                    sixth as SettingsViewModel,
                    composer,
                    m0.p_2.S(1),
                )
            }
            1 -> {
                val composer = composerArg as m0.o
                (changedArg as Number).toInt()
                // Like branch 0, this runs its callee on every call without testing the flags. The
                // six slots must hold exactly these types in this order.
                j0.j0_2.c(
                    first as u0.a_2,
                    second as y0.o,
                    third as u0.a_2,
                    fourth as sd.f_2,
                    fifth as w.c1_2,
                    sixth as u7_2,
                    composer,
                    m0.p_2.S(391),
                )
            }
            2 -> {
                val composer = composerArg as m0.o
                (changedArg as Number).toInt()
                j0.v1.p(
                    first as y0.o,
                    second as e1.j0_2,
                    third as j0.z0_2,
                    fourth as j0.a1_2,
                    fifth as t.o,
                    sixth as u0.a_2,
                    composer,
                    m0.p_2.S(196615),
                )
            }
            3 -> {
                val composer = composerArg as m0.o
                // This branch masks with 3 rather than 0xb. For changed = 6 the test gives 6 and 3
                // = 2, so composer.L() runs when composer.z() is true. For changed = 5 it gives 1
                // and the body runs.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val scope = first as s.j0_2
                    val state = second as m0.v0_2
                    val padding = third as t.r1_2
                    val holder = fourth as j0.h2_2
                    val modifier = fifth as y0.o
                    // The holder's h and i fields are read again on each pass and given with 9 to
                    // c0.x1_2, which androidx.compose.ui.layout.a_2.b attaches to the passed
                    // modifier.
                    val firstState = holder.h
                    val secondState = holder.i
                    j0.y2_2.a(
                        scope,
                        state,
                        padding,
                        androidx.compose.ui.layout.a_2.b(modifier, c0.x1_2(9, firstState, secondState)),
                        sixth as u0.a_2,
                        composer,
                        48,
                    )
                }
            }
            4 -> {
                val composer = composerArg as m0.o
                val changed = (changedArg as Number).toInt()
                val factory = fifth as (Any?) -> Any?
                val key = third as r.j
                val transition = first as s.d1_2
                // The factory, key and transition casts happen before this test, so a wrong type
                // in those slots fails even on a pass that ends in composer.L().
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The transform comes from factory(key) only when nothing is stored yet. Later
                    // passes reuse the stored r.r_2 even if key changes, since no comparison
                    // against key is made.
                    composer.Q(-492369756)
                    var remembered = composer.H()
                    if (remembered === empty) {
                        remembered = factory(key) as r.r_2
                        composer.c0(remembered)
                    }
                    composer.r(false)
                    val transform = remembered as r.r_2
                    val segment = transition.c()
                    val currentState = transition.c
                    val segmentTarget = segment.c()
                    val targetValue = this.second
                    // True when the current segment of the transition targets this slot's value.
                    // exit is recomputed only when composer.f(isTarget) returns true or nothing is
                    // stored.
                    val isTarget: Boolean = segmentTarget == targetValue
                    composer.Q(1157296644)
                    val targetChanged = composer.f(isTarget)
                    var rememberedExit = composer.H()
                    if (targetChanged || rememberedExit === empty) {
                        // If the segment target equals targetValue, exit is r.g0.b. Otherwise it
                        // is the b field of a fresh factory(key) result, not of the stored
                        // transform. Example: the target is B while targetValue is A, so exit
                        // comes from factory(key).b.
                        rememberedExit = if (transition.c().c() == targetValue) r.g0.b
                        else (factory(key) as r.r_2).b
                        composer.c0(rememberedExit)
                    }
                    composer.r(false)
                    val exit = rememberedExit as r.g0
                    composer.Q(-492369756)
                    var rememberedData = composer.H()
                    // The r.h_2 object is kept across passes, but its a field is reassigned on
                    // every pass below, so the value set here holds only until then.
                    if (rememberedData === empty) {
                        val isCurrent = targetValue == currentState.getValue()
                        val data = r.h_2()
                        rememberedData = data
                        data.a = isCurrent
                        composer.c0(rememberedData)
                    }
                    composer.r(false)
                    val childData = rememberedData as r.h_2
                    val enter = transform.a
                    val layoutModifier = androidx.compose.ui.layout.a_2.b(modifierCompanion, c0.f2_2(10, transform))
                    // Recomputed on each composition: it records whether targetValue equals the
                    // transition's current state value. The modifier built next carries the object
                    // through layoutModifier.j.
                    childData.a = targetValue == currentState.getValue()
                    val modifier = layoutModifier.j(childData)
                    val visible = r.c_2(0, targetValue)
                    composer.Q(664245165)
                    // Rebuilt by be.v_2(23, exit) only when composer.f(exit) returns true or
                    // nothing is stored, so the stored value follows the current exit.
                    val exitChanged = composer.f(exit)
                    var rememberedDispose = composer.H()
                    if (exitChanged || rememberedDispose === empty) {
                        rememberedDispose = be.v_2(23, exit)
                        composer.c0(rememberedDispose)
                    }
                    val onDispose = rememberedDispose as Function2<*, *, *>
                    composer.r(false)
                    val holder = fourth as w0.q_2
                    val content = sixth as u0.a_2
                    // Receives the transition, the r.c_2 value, the modifier, enter from the
                    // stored transform, exit and the be.v_2 value. The content passes key,
                    // targetValue, holder and the u0.a_2 content through c0.n1_2 and u0.f_2.b.
                    androidx.compose.animation.a_2.a(
                        transition,
                        visible,
                        modifier,
                        enter,
                        exit,
                        onDispose,
                        u0.f_2.b(composer, -616195562, c0.n1_2(key, targetValue, holder, content, 8)),
                        composer,
                        12582912,
                    )
                }
            }
            5 -> {
                val composer = composerArg as m0.o
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // Builds the title from v8.l_2.a and a navigation icon from v8.h1_2 over the
                    // e4.p_2 slot. Actions come from SettingsActionsLambda over the five state
                    // slots with branch 2. All of these go, with a color from the x8.a_2 value, to
                    // j0.j0_2.a.
                    val title = v8.l_2.a
                    val navController = first as e4.p_2
                    val navigationIcon = u0.f_2.b(composer, -1966781920, v8.h1_2(navController))
                    val firstState = second as m0.v0_2
                    val secondState = third as m0.v0_2
                    val thirdState = fourth as m0.v0_2
                    val fourthState = fifth as m0.v0_2
                    val fifthState = sixth as m0.v0_2
                    val actions = u0.f_2.b(
                        composer,
                        1229913367,
                        SettingsActionsLambda(firstState, secondState, thirdState, fourthState, fifthState, 2),
                    )
                    // composer.k reads x8.c_2.c between composer.Q and composer.r(false). The o
                    // field of the result goes through j0.v1.A before it reaches j0.j0_2.a.
                    composer.Q(-2042549896)
                    val colors = composer.k(x8.c_2.c) as x8.a_2
                    composer.r(false)
                    j0.j0_2.a(title, null, navigationIcon, actions, null, j0.v1.A(colors.o, composer), composer, 3462, 82)
                }
            }
            6 -> {
                val composer = composerArg as m0.o
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(
                        androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f),
                        16f,
                        12f,
                    )
                    val verticalAlignment = y0.b_2.u
                    // This state's Boolean value selects both the label and the value shown by
                    // c7_2.a. The rules and the other four states are only forwarded to j0.g1_2.
                    val customState = first as m0.v0_2
                    val rules = second as SpecFilterRules
                    val firstState = third as m0.v0_2
                    val secondState = fourth as m0.v0_2
                    val thirdState = fifth as m0.v0_2
                    val fourthState = sixth as m0.v0_2
                    composer.Q(693286680)
                    val measurePolicy = w.u0_2.a(w.i_2.a, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val nodeFactory = t1.i_2.b
                    val skippableUpdate = r1.x0_2.h(rowModifier)
                    composer.T()
                    // composer.m(nodeFactory) runs when composer.O is true and composer.f0() runs
                    // otherwise. One of the two always precedes applying the measure policy and
                    // locals with m0.p_2.Q.
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompositeKeyHash = t1.i_2.f
                    // m8.z_2.w runs when composer.O is true or the stored value differs from the
                    // composite key hash. When neither holds, the call is skipped.
                    if (composer.O || composer.H() != compositeKeyHash) {
                        m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    m8.z_2.x(0, skippableUpdate, m0.t1_2(composer), composer, 2058660585)
                    val icon: i1.f_2
                    // If zd.t_2.g(customState) is true, the icon comes from m1.c_2.o(). Otherwise
                    // the 24 by 24 vector named Filled.Link is used.
                    if (zd.t_2.g(customState)) {
                        icon = m1.c_2.o()
                    } else {
                        // Built once, then cached in the shared icon field.
                        var cachedIcon = ya.a_2.c_3
                        // ya.a_2.c_3 is a shared field, so the path is built only while it is
                        // null. Later passes that read that field get the same vector.
                        if (cachedIcon == null) {
                            val builder = i1.e_2("Filled.Link", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                            val fillType = i1.i0_2.a
                            val black = e1.t_2.b
                            val fill = e1.l0_2(black)
                            val path = i1.g_2(0)
                            path.i(3.9f, 12.0f)
                            path.d(0.0f, -1.71f, 1.39f, -3.1f, 3.1f, -3.1f)
                            path.f(4.0f)
                            path.g(11.0f, 7.0f)
                            path.g(7.0f, 7.0f)
                            path.d(-2.76f, 0.0f, -5.0f, 2.24f, -5.0f, 5.0f)
                            path.k(2.24f, 5.0f, 5.0f, 5.0f)
                            path.f(4.0f)
                            path.n(-1.9f)
                            path.g(7.0f, 15.1f)
                            path.d(-1.71f, 0.0f, -3.1f, -1.39f, -3.1f, -3.1f)
                            path.b()
                            path.i(8.0f, 13.0f)
                            path.f(8.0f)
                            path.n(-2.0f)
                            path.g(8.0f, 11.0f)
                            path.n(2.0f)
                            path.b()
                            path.i(17.0f, 7.0f)
                            path.f(-4.0f)
                            path.n(1.9f)
                            path.f(4.0f)
                            path.d(1.71f, 0.0f, 3.1f, 1.39f, 3.1f, 3.1f)
                            path.k(-1.39f, 3.1f, -3.1f, 3.1f)
                            path.f(-4.0f)
                            path.g(13.0f, 17.0f)
                            path.f(4.0f)
                            path.d(2.76f, 0.0f, 5.0f, -2.24f, 5.0f, -5.0f)
                            path.k(-2.24f, -5.0f, -5.0f, -5.0f)
                            path.b()
                            // Adds the finished path with the fill from e1.t_2.b; builder.b() then
                            // produces the vector stored in the field.
                            i1.e_2.a(builder, path.k, fill)
                            cachedIcon = builder.b()
                            ya.a_2.c_3 = cachedIcon
                        }
                        icon = cachedIcon
                    }
                    val iconModifier = androidx.compose.foundation.layout.c_2.l(modifierCompanion, 18f)
                    composer.Q(-2042549896)
                    val colors = composer.k(x8.c_2.c) as x8.a_2
                    composer.r(false)
                    j0.p2.b(icon, null, iconModifier, colors.c, composer, 432, 0)
                    sa.a_2.e(
                        composer,
                        androidx.compose.foundation.layout.c_2.o(modifierCompanion, w4.q_2.i(R.dimen.spacing_s, composer)),
                    )
                    val groupKey: Int
                    val labelRes: Int
                    // true selects spec_custom_rules under group key 772756292, and false selects
                    // spec_inherit_rules under 772756340. Each label gets its own group key in
                    // m8.z_2.p.
                    if (customState.getValue() as Boolean) {
                        groupKey = 772756292
                        labelRes = R.string.spec_custom_rules
                    } else {
                        groupKey = 772756340
                        labelRes = R.string.spec_inherit_rules
                    }
                    val label = m8.z_2.p(composer, groupKey, labelRes, composer, false)
                    val textStyle = (composer.k(x7_2.a) as v7_2).k
                    // Rejects a non-positive weight before LayoutWeightElement is built; the
                    // constant 1.0f passes.
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    t7_2.b(
                        label, LayoutWeightElement(true, 1.0f), 0L, 0L, null, null, 0L, null, 0L, 0, false, 0,
                        0, null, textStyle, composer, 0, 0, 65532,
                    )
                    // Shows customState's current value. The j0.g1_2 callback receives the rules,
                    // customState and the other four states, with 2.
                    c7_2.a(
                        customState.getValue() as Boolean,
                        j0.g1_2(rules, customState, firstState, secondState, thirdState, fourthState, 2),
                        null,
                        false,
                        null,
                        null,
                        composer,
                        0,
                        124,
                    )
                    // Called after the switch, as the last step of the row body.
                    m8.z_2.C(composer, false, true, false, false)
                }
            }
            else -> {
                // Reached for any branch outside 0 to 6. The a1.e_2 cast happens before the flags
                // test, so a wrong first slot fails even on a pass that ends in composer.L().
                val focusTarget = first as a1.e_2
                val composer = composerArg as m0.o
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    composer.Q(61825406)
                    // The v0.a_2 callback is rebuilt only when composer.h(focusTarget) returns
                    // true or nothing is stored. Otherwise the stored callback is reused, even if
                    // the four m0.z0_2 objects or the visible state passed this time differ.
                    val targetChanged = composer.h(focusTarget)
                    val firstState = second as m0.z0_2
                    val secondState = third as m0.z0_2
                    val thirdState = fourth as m0.z0_2
                    val fourthState = fifth as m0.z0_2
                    val visibleState = sixth as m0.v0_2
                    var remembered = composer.H()
                    if (targetChanged || remembered === empty) {
                        val callback = v0.a_2(focusTarget, firstState, secondState, thirdState, fourthState, visibleState, 1)
                        composer.c0(callback)
                        remembered = callback
                    }
                    val onClick = remembered as () -> Unit
                    composer.r(false)
                    j0.v1.t(onClick, null, false, null, null, null, null, v8.p_2.a, composer, 805306368, 510)
                }
            }
        }
    }
}
