/*
 * Packs many unrelated two-argument callbacks into one Function2 class. The integer kind, fixed at
 * construction, picks which branch invoke runs. The single captured object supplies that branch's
 * data and is cast to whatever type the branch expects. Most kinds take a composer and an int
 * change mask and emit UI, among them several near-identical top bars with a back button and a
 * title, a credential dialog title and a delay slider. The rest are plain functions: a character
 * search, a numeric filter, a position comparator, a coroutine context check, two handlers for
 * sets of changed items, a tool-permission update, a preview route builder and a transition-state
 * test. Each creator must pair a kind with the captured type its branch casts to.
 */
package be

import android.app.Activity
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.lifecycle.viewModelScope
import app.ui.compose2.d1_2
import app.ui.compose2.l1_2
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ToolPermissionMode
import com.lorlarix.osbot.ui.settings.EditState
import com.lorlarix.osbot.ui.settings.ToolManagementViewModel
import com.lorlarix.osbot.ui.settings.UpdateToolPermissionLambda
import de.i0_2
import de.i1_2
import app.calls.f1_2
import app.calls.j1_2
import app.calls.o1_2
import e1.e0_2
import app.navigation.c0_2
import app.call.ui.e2_2
import app.call.ui.g3_2
import app.call.ui.k1_2
import app.call.ui.n1_2
import app.call.ui.n5_2
import app.call.ui.p2
import app.call.ui.t7_2
import app.call.ui.v1
import app.call.ui.y5_2
import java.net.URLEncoder
import kotlin.jvm.internal.Lambda
import app.task.coroutine.g1_2
import app.task.coroutine.k2_2
import app.task.coroutine.m1_2
import app.task.coroutine.p1_2
import app.task.coroutine.t1_2
import app.task.coroutine.z0_2
import app.chat.ui.g0
import app.chat.ui.z_2
import r1.h0
import r1.x0_2
import app.layout.v0_2
import w0.a0_2

/**
 * Each instance is fixed at construction: kind and captured never change, so repeated invoke calls
 * run the same branch against the same object. The return type of invoke depends on kind. It is
 * Unit for the UI branches and Pair, Long, Int or Boolean for the others, so callers must cast the
 * result to match the kind they built.
 */
class v_2 : Lambda<Any?>, Function2<Any?, Any?, Any?> {

    /** Selects which of the merged lambda bodies [invoke] runs. */
    @JvmField
    val kind: Int

    /**
     * Data for the chosen branch. It is cast without a check, so a captured value of the wrong
     * type for its kind fails with ClassCastException only when invoke runs, not when the instance
     * is built.
     */
    @JvmField
    val captured: Any?

    // The first argument is not used.
    constructor(ignored: Int, kind: Int, captured: Any?) : super(2) {
        // Both constructors pass 2 to the Lambda super constructor, matching the two parameters of
        // invoke.
        this.kind = kind
        this.captured = captured
    }

    /**
     * Behaves the same as the three-argument form for equal kind and captured, since that form
     * drops its leading int.
     */
    constructor(kind: Int, captured: Any?) : super(2) {
        this.kind = kind
        this.captured = captured
    }

    /**
     * Body for kind 28. It lays out a column holding a text label that shows the current delay
     * and, beneath it, a slider bound to the same delay. captured must be a z0_2; firstArg is the
     * composer and secondArg the int change mask.
     */
    private fun delaySliderContent(firstArg: Any?, secondArg: Any?): Any {
        val composer = firstArg as m0.o
        // Nothing is emitted when the mask bits selected by 0xb equal 2 and composer.z() is true;
        // only composer.L() runs. A mask of 2 or 6 can take this path, because 6 and 0xb is 2. A
        // mask of 3 or 7 never does, because its low bit survives the mask.
        if (((secondArg as Number).toInt() and 0xb) == 2 && composer.z()) {
            composer.L()
        } else {
            val delayState = captured as z0_2
            composer.Q(-483455358)
            // The column's measure policy is built from w.i_2.c and y0.b_2.w before the node is
            // started, because it is written into the node right after the node path below.
            val columnPolicy: h0 = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
            composer.Q(-1323940314)
            // This composer.P value is the one compared at the hash check below, so it must be
            // read before the node is started.
            val columnHash = composer.P
            val columnLocals: g1_2 = composer.n()
            val nodeFactory = t1.i_2.b
            val modifier = y0.l_2.a
            val columnContent = x0_2.h(modifier)
            composer.T()
            // composer.O chooses between calling m with the t1.i_2.b factory and calling f0. The
            // policy and locals writes that follow run on both paths, so either path receives the
            // current values.
            if (composer.O) {
                composer.m(nodeFactory)
            } else {
                composer.f0()
            }
            m0.p_2.Q(columnPolicy, composer, t1.i_2.e)
            m0.p_2.Q(columnLocals, composer, t1.i_2.d)
            val hashUpdater = t1.i_2.f
            // The hash read from composer.P is passed to z_2.w only when composer.O is set or
            // composer.H() no longer matches it. When it is unchanged, no write happens.
            if (composer.O || composer.H() != columnHash) {
                z_2.w(columnHash, composer, columnHash, hashUpdater)
            }
            // z_2.x receives the content derived from the plain modifier by x0_2.h and a t1_2
            // wrapping the composer before the label is emitted.
            z_2.x(0, columnContent, t1_2(composer), composer, 2058660585)
            // The label formats delayState.d() into R.string.call_answer_delay_value. The slider
            // below reads delayState.d() again, so label and slider show the same value on each
            // pass.
            val label = zd.t_2.J(R.string.call_answer_delay_value, arrayOf<Any>(delayState.d()), composer)
            composer.Q(-2042549896)
            val colorsLocal: k2_2 = x8.c_2.c
            val colors = composer.k(colorsLocal) as x8.a_2
            composer.r(false)
            val textColor = colors.c
            val fontSize = ua.e_2.G(w4.q_2.i(R.dimen.text_dialog_display, composer), 4294967296L)
            val fontWeight = g2.k_2.p
            // The label fills the full width through the 1.0f fraction and takes colour c from the
            // theme object looked up through colorsLocal.
            t7_2.b(label, androidx.compose.foundation.layout.c_2.e(modifier, 1.0f), textColor, fontSize, fontWeight,
                null, 0L, m2.i_2(3), 0L, 0,
                false, 0, 0, null, null, composer, 196656, 0, 130512)
            val delay = delayState.d()
            composer.Q(648263193)
            // The change callback is built once. Only when composer.H() returns the m0.k_2.a value
            // is a new g0(delayState, 2) created and handed to composer.c0. Every later pass
            // reuses the object H returns, so the slider keeps receiving the same callback
            // instance.
            var remembered = composer.H()
            if (remembered === m0.k_2.a) {
                remembered = g0(delayState, 2)
                composer.c0(remembered)
            }
            val onValueChange = remembered as Function1<Any?, Any?>
            composer.r(false)
            // The slider accepts values from 1.0 to 10.0 inclusive.
            val range = 1.0f..10.0f
            composer.Q(-2042549896)
            val thumbColors = composer.k(colorsLocal) as x8.a_2
            composer.r(false)
            val thumbColor = thumbColors.h
            composer.Q(-2042549896)
            val trackColors = composer.k(colorsLocal) as x8.a_2
            composer.r(false)
            val trackColor = trackColors.h
            composer.Q(885588574)
            val unspecified = e1.t_2.g
            val defaults: n5_2 = e2_2.f(composer.k(n1_2.a) as k1_2)
            // Only the thumb and the active track take the theme's h colour, and only when it
            // differs from unspecified. Otherwise the matching entry from the e2_2.f defaults
            // replaces it.
            val thumb = if (thumbColor == unspecified) defaults.a else thumbColor
            val activeTrack = if (trackColor == unspecified) defaults.b else trackColor
            // Each of the next eight comparisons tests unspecified against itself. The != forms
            // are therefore always false, and the == form on disabledInactiveTick is always true.
            // All eight colours thus always take their matching entry from defaults.
            val activeTick = if (unspecified != unspecified) unspecified else defaults.c
            val inactiveTrack = if (unspecified != unspecified) unspecified else defaults.d
            val inactiveTick = if (unspecified != unspecified) unspecified else defaults.e
            val disabledThumb = if (unspecified != unspecified) unspecified else defaults.f
            val disabledActiveTrack = if (unspecified != unspecified) unspecified else defaults.g
            val disabledActiveTick = if (unspecified != unspecified) unspecified else defaults.h
            val disabledInactiveTrack = if (unspecified != unspecified) unspecified else defaults.i
            val disabledInactiveTick = if (unspecified == unspecified) defaults.j else unspecified
            val sliderColors = n5_2(thumb, activeTrack, activeTick, inactiveTrack, inactiveTick, disabledThumb,
                disabledActiveTrack, disabledActiveTick, disabledInactiveTrack, disabledInactiveTick)
            composer.r(false)
            // The slider is driven by delay, the remembered onValueChange, the 1 to 10 range and
            // the colour set assembled above.
            y5_2.b(delay, onValueChange, null, false, range, 8, sliderColors, null, composer, 196656)
            z_2.C(composer, false, true, false, false)
        }
        return Unit
    }

    /**
     * Dispatches on kind, and each branch casts firstArg, secondArg and captured to its own types,
     * so an argument of the wrong type throws ClassCastException. Kind 28 delegates to
     * delaySliderContent. Every kind outside 0 to 28 falls through to the final branch.
     */
    override fun invoke(firstArg: Any?, secondArg: Any?): Any? {
        return when (kind) {
            0 -> {
                // Kind 0 searches the sequence, case-sensitively, for the first character from the
                // captured CharArray at or after startIndex. For "a,b" with chars [','], a start
                // of 0 gives Pair(1, 1) and a start of 2 gives null. The second element is always
                // 1, one matched character.
                val sequence = firstArg as CharSequence
                val startIndex = (secondArg as Number).toInt()
                val index = sequence.indexOfAny(captured as CharArray, startIndex, false)
                if (index >= 0) Pair(index, 1) else null
            }

            1 -> {
                // Kind 1 ignores firstArg. It returns the Long unchanged when j1_2.a accepts it
                // for the captured f1_2, and null otherwise.
                val value = (secondArg as Number).toLong()
                if (j1_2.a(captured as f1_2, value)) value else null
            }

            2 -> {
                val composer = firstArg as m0.o
                // Kinds 2, 11, 14, 15, 20, 24, 25 and 27 all ignore secondArg. They forward the
                // captured object and the composer to another function together with m0.p_2.S(9),
                // or m0.p_2.S(1) for kind 11.
                d1_2.g(captured as o1_2, composer, m0.p_2.S(9))
                Unit
            }

            3 -> {
                // Kind 3 takes field a of the d1.c_2 argument and hands it to d on the captured
                // l1_2. firstArg is not read.
                val offset = (secondArg as d1.c_2).a
                (captured as l1_2).d(offset)
                Unit
            }

            4 -> {
                val composer = firstArg as m0.o
                if (((secondArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // Kind 4 shows R.string.credential_add_title when the captured EditState is
                    // new and R.string.credential_edit_title otherwise. Each choice is resolved
                    // through z_2.p with its own key.
                    t7_2.b(
                        if ((captured as EditState).isNew) z_2.p(composer, -1176150995, R.string.credential_add_title, composer, false)
                        else z_2.p(composer, -1176150928, R.string.credential_edit_title, composer, false),
                        null, 0L, 0L,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                Unit
            }

            5 -> {
                val composer = firstArg as m0.o
                val changed = (secondArg as Number).toInt()
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val modifier = y0.l_2.a
                    // Kind 5 builds a full-width top bar. A background of colors.a is wrapped by
                    // b_2.j with 20f and R.dimen.spacing_s, and the row inside holds a back
                    // button, a title and a trailing element of the button's size.
                    val fullWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(-2042549896)
                    val colorsLocal: k2_2 = x8.c_2.c
                    val colors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(u9.a_2.E(androidx.compose.foundation.a_2.b(fullWidth,
                        colors.a, e0_2.a)), 20f, w4.q_2.i(R.dimen.spacing_s, composer))
                    val verticalAlignment = y0.b_2.u
                    val spacing = w4.q_2.i(R.dimen.spacing_s, composer)
                    val arrangement = w.f_2(spacing)
                    // The back handler here is a q8.g_2. Kinds 6, 7 and 16 build the same bar
                    // around an e4.p_2 instead, and kind 8 builds it around a q8.g_2 with
                    // dimension resources in place of fixed sizes.
                    val onBack = captured as q8.g_2
                    composer.Q(693286680)
                    // The row's policy comes from the spacing arrangement and y0.b_2.u and is
                    // built before the node is started, as in the column case.
                    val rowPolicy: h0 = w.u0_2.a(arrangement, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals: g1_2 = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val policyUpdater = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, policyUpdater)
                    val localsUpdater = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, localsUpdater)
                    val hashUpdater = t1.i_2.f
                    // The hash is written only when composer.O is set or composer.H() differs from
                    // the rowHash read above.
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, hashUpdater)
                    }
                    z_2.B(composer, rowContent, composer, 0, 2058660585)
                    val buttonSize = 40f
                    // The back button is a 40-unit box that receives onBack through
                    // androidx.compose.foundation.a_2.e and is shaped by vf.g_2.q with b0.e_2.a.
                    // Its icon inside is 26 units.
                    val buttonModifier = androidx.compose.foundation.a_2.e(7, onBack,
                        vf.g_2.q(androidx.compose.foundation.layout.c_2.l(modifier, buttonSize), b0.e_2.a), false)
                    val boxAlignment = y0.b_2.o
                    composer.Q(733328855)
                    // The box uses y0.b_2.o alignment and reuses the nodeFactory and the policy,
                    // locals and hash updaters taken for the row.
                    val boxPolicy: h0 = w.n_2.c(boxAlignment, false, composer)
                    composer.Q(-1323940314)
                    val boxHash = composer.P
                    val boxLocals: g1_2 = composer.n()
                    val boxContent = x0_2.h(buttonModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, policyUpdater)
                    m0.p_2.Q(boxLocals, composer, localsUpdater)
                    if (composer.O || composer.H() != boxHash) {
                        z_2.w(boxHash, composer, boxHash, hashUpdater)
                    }
                    z_2.B(composer, boxContent, composer, 0, 2058660585)
                    // The icon uses R.drawable.ic_nav_back, with R.string.navigate_back as its
                    // description and e1.t_2.g as its colour argument.
                    p2.a(vf.g_2.K(R.drawable.ic_nav_back, composer), zd.t_2.I(R.string.navigate_back, composer),
                        androidx.compose.foundation.layout.c_2.l(modifier, 26f), e1.t_2.g, composer, 3464)
                    z_2.C(composer, false, true, false, false)
                    val title = zd.t_2.I(R.string.settings_debug_mode, composer)
                    val fontSize = ua.e_2.D(20)
                    val fontWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val textColor = titleColors.c
                    // The weight is the constant 1.0, so this check always passes. Changing it to
                    // zero or a negative value would throw here before the title is drawn.
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // LayoutWeightElement(true, 1.0f) gives the title the row's remaining width
                    // between the back button and the trailing element.
                    t7_2.b(title, LayoutWeightElement(true, 1.0f), textColor, fontSize, fontWeight, null, 0L, m2.i_2(3), 0L, 2,
                        false, 1, 0, null, null, composer, 199680, 3120, 120272)
                    // The element after the title gets the same 40-unit size modifier as the back
                    // button.
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.l(modifier, buttonSize))
                    // These trailing r calls follow the Q and T calls made for the row and the
                    // box. When adding or removing a layout level, keep both sides in step.
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                }
                Unit
            }

            6 -> {
                val composer = firstArg as m0.o
                val changed = (secondArg as Number).toInt()
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val modifier = y0.l_2.a
                    val fullWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(-2042549896)
                    val colorsLocal: k2_2 = x8.c_2.c
                    val colors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(u9.a_2.E(androidx.compose.foundation.a_2.b(fullWidth,
                        colors.a, e0_2.a)), 20f, w4.q_2.i(R.dimen.spacing_s, composer))
                    val verticalAlignment = y0.b_2.u
                    val spacing = w4.q_2.i(R.dimen.spacing_s, composer)
                    val arrangement = w.f_2(spacing)
                    // Kind 6 is the kind 5 bar with an e4.p_2 back handler and a fixed string
                    // literal as its title instead of a string resource.
                    val onBack = captured as e4.p_2
                    composer.Q(693286680)
                    val rowPolicy: h0 = w.u0_2.a(arrangement, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals: g1_2 = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val policyUpdater = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, policyUpdater)
                    val localsUpdater = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, localsUpdater)
                    val hashUpdater = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, hashUpdater)
                    }
                    z_2.B(composer, rowContent, composer, 0, 2058660585)
                    val buttonSize = 40f
                    val buttonModifier = androidx.compose.foundation.a_2.e(7, onBack,
                        vf.g_2.q(androidx.compose.foundation.layout.c_2.l(modifier, buttonSize), b0.e_2.a), false)
                    val boxAlignment = y0.b_2.o
                    composer.Q(733328855)
                    val boxPolicy: h0 = w.n_2.c(boxAlignment, false, composer)
                    composer.Q(-1323940314)
                    val boxHash = composer.P
                    val boxLocals: g1_2 = composer.n()
                    val boxContent = x0_2.h(buttonModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, policyUpdater)
                    m0.p_2.Q(boxLocals, composer, localsUpdater)
                    if (composer.O || composer.H() != boxHash) {
                        z_2.w(boxHash, composer, boxHash, hashUpdater)
                    }
                    z_2.B(composer, boxContent, composer, 0, 2058660585)
                    p2.a(vf.g_2.K(R.drawable.ic_nav_back, composer), zd.t_2.I(R.string.navigate_back, composer),
                        androidx.compose.foundation.layout.c_2.l(modifier, 26f), e1.t_2.g, composer, 3464)
                    z_2.C(composer, false, true, false, false)
                    val fontSize = ua.e_2.D(20)
                    val fontWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val textColor = titleColors.c
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // The title is hard-coded rather than read from resources, so unlike the other
                    // bars it does not change with the device locale.
                    t7_2.b("\u5b9e\u9a8c\u5ba4", LayoutWeightElement(true, 1.0f), textColor, fontSize, fontWeight, null, 0L,
                        m2.i_2(3), 0L, 2, false, 1, 0, null, null, composer, 199686, 3120, 120272)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.l(modifier, buttonSize))
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                }
                Unit
            }

            7 -> {
                val composer = firstArg as m0.o
                val changed = (secondArg as Number).toInt()
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val modifier = y0.l_2.a
                    val fullWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(-2042549896)
                    val colorsLocal: k2_2 = x8.c_2.c
                    val colors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val background = u9.a_2.E(androidx.compose.foundation.a_2.b(fullWidth, colors.a, e0_2.a))
                    // Kind 7 uses a fixed value of 8 both as the second padding argument and as
                    // the spacing between children, where kinds 5, 6 and 16 use R.dimen.spacing_s
                    // for both. Its title is R.string.settings_rn_apps.
                    val spacing = 8f
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(background, 20f, spacing)
                    val verticalAlignment = y0.b_2.u
                    val arrangement = w.f_2(spacing)
                    val onBack = captured as e4.p_2
                    composer.Q(693286680)
                    val rowPolicy: h0 = w.u0_2.a(arrangement, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals: g1_2 = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val policyUpdater = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, policyUpdater)
                    val localsUpdater = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, localsUpdater)
                    val hashUpdater = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, hashUpdater)
                    }
                    z_2.B(composer, rowContent, composer, 0, 2058660585)
                    val buttonSize = 40f
                    val buttonModifier = androidx.compose.foundation.a_2.e(7, onBack,
                        vf.g_2.q(androidx.compose.foundation.layout.c_2.l(modifier, buttonSize), b0.e_2.a), false)
                    val boxAlignment = y0.b_2.o
                    composer.Q(733328855)
                    val boxPolicy: h0 = w.n_2.c(boxAlignment, false, composer)
                    composer.Q(-1323940314)
                    val boxHash = composer.P
                    val boxLocals: g1_2 = composer.n()
                    val boxContent = x0_2.h(buttonModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, policyUpdater)
                    m0.p_2.Q(boxLocals, composer, localsUpdater)
                    if (composer.O || composer.H() != boxHash) {
                        z_2.w(boxHash, composer, boxHash, hashUpdater)
                    }
                    z_2.B(composer, boxContent, composer, 0, 2058660585)
                    p2.a(vf.g_2.K(R.drawable.ic_nav_back, composer), zd.t_2.I(R.string.navigate_back, composer),
                        androidx.compose.foundation.layout.c_2.l(modifier, 26f), e1.t_2.g, composer, 3464)
                    z_2.C(composer, false, true, false, false)
                    val title = zd.t_2.I(R.string.settings_rn_apps, composer)
                    val fontSize = ua.e_2.D(20)
                    val fontWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val textColor = titleColors.c
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    t7_2.b(title, LayoutWeightElement(true, 1.0f), textColor, fontSize, fontWeight, null, 0L, m2.i_2(3), 0L, 2,
                        false, 1, 0, null, null, composer, 199680, 3120, 120272)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.l(modifier, buttonSize))
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                }
                Unit
            }

            8 -> {
                val composer = firstArg as m0.o
                val changed = (secondArg as Number).toInt()
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val modifier = y0.l_2.a
                    val fullWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(-2042549896)
                    val colorsLocal: k2_2 = x8.c_2.c
                    val colors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    // Kind 8 takes every size from dimension resources. R.dimen.spacing_xl and
                    // spacing_s go to the padding call, spacing_huge sizes the back button and the
                    // element after the title, and icon_l sizes the icon. Its title is
                    // R.string.settings_title.
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(u9.a_2.E(androidx.compose.foundation.a_2.b(fullWidth,
                        colors.a, e0_2.a)), w4.q_2.i(R.dimen.spacing_xl, composer), w4.q_2.i(R.dimen.spacing_s, composer))
                    val verticalAlignment = y0.b_2.u
                    val spacing = w4.q_2.i(R.dimen.spacing_s, composer)
                    val arrangement = w.f_2(spacing)
                    val onBack = captured as q8.g_2
                    composer.Q(693286680)
                    val rowPolicy: h0 = w.u0_2.a(arrangement, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals: g1_2 = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val policyUpdater = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, policyUpdater)
                    val localsUpdater = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, localsUpdater)
                    val hashUpdater = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, hashUpdater)
                    }
                    z_2.B(composer, rowContent, composer, 0, 2058660585)
                    val buttonModifier = androidx.compose.foundation.a_2.e(7, onBack,
                        vf.g_2.q(androidx.compose.foundation.layout.c_2.l(modifier,
                            w4.q_2.i(R.dimen.spacing_huge, composer)), b0.e_2.a), false)
                    val boxAlignment = y0.b_2.o
                    composer.Q(733328855)
                    val boxPolicy: h0 = w.n_2.c(boxAlignment, false, composer)
                    composer.Q(-1323940314)
                    val boxHash = composer.P
                    val boxLocals: g1_2 = composer.n()
                    val boxContent = x0_2.h(buttonModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, policyUpdater)
                    m0.p_2.Q(boxLocals, composer, localsUpdater)
                    if (composer.O || composer.H() != boxHash) {
                        z_2.w(boxHash, composer, boxHash, hashUpdater)
                    }
                    z_2.B(composer, boxContent, composer, 0, 2058660585)
                    p2.a(vf.g_2.K(R.drawable.ic_nav_back, composer), zd.t_2.I(R.string.navigate_back, composer),
                        androidx.compose.foundation.layout.c_2.l(modifier, w4.q_2.i(R.dimen.icon_l, composer)),
                        e1.t_2.g, composer, 3080)
                    z_2.C(composer, false, true, false, false)
                    val title = zd.t_2.I(R.string.settings_title, composer)
                    val fontSize = ua.e_2.D(20)
                    val fontWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val textColor = titleColors.c
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    t7_2.b(title, LayoutWeightElement(true, 1.0f), textColor, fontSize, fontWeight, null, 0L, m2.i_2(3), 0L, 2,
                        false, 1, 0, null, null, composer, 199680, 3120, 120272)
                    sa.a_2.e(composer,
                        androidx.compose.foundation.layout.c_2.l(modifier, w4.q_2.i(R.dimen.spacing_huge, composer)))
                    composer.r(false)
                    // Kind 8 ends with w.k_2.g after a single r(false), where the other bars issue
                    // four r calls directly.
                    w.k_2.g(composer, true, false, false)
                }
                Unit
            }

            9 -> {
                val toolName = firstArg as String
                val mode = secondArg as ToolPermissionMode
                val viewModel = captured as ToolManagementViewModel
                // Kind 9 passes the view model's viewModelScope and a new
                // UpdateToolPermissionLambda for the tool name and mode to i0_2.v, then returns
                // Unit at once. This branch does not wait for the update.
                i0_2.v(viewModel.viewModelScope, null, null, UpdateToolPermissionLambda(viewModel, toolName, mode, null), 3)
                Unit
            }

            10 -> {
                val first = firstArg as e0.q_2
                val second = secondArg as e0.q_2
                val container = captured as r1.r_2
                // Kind 10 compares two e0.q_2 items. When an item's c() result is not null, it is
                // mapped through f on the captured r1.r_2 with d1.c_2.b. A null result falls back
                // to d1.c_2.b itself.
                val firstCoordinates = first.c()
                val secondCoordinates = second.c()
                val firstOffset = if (firstCoordinates != null) {
                    container.f(firstCoordinates, d1.c_2.b)
                } else {
                    d1.c_2.b
                }
                val secondOffset = if (secondCoordinates != null) {
                    container.f(secondCoordinates, d1.c_2.b)
                } else {
                    d1.c_2.b
                }
                // Order by vertical position, then by horizontal position.
                if (d1.c_2.e(firstOffset) == d1.c_2.e(secondOffset)) {
                    // d1.c_2.e decides first, and d1.c_2.d only breaks ties. For example, e values
                    // 5 and 5 with d values 3 and 7 compare negative, while e values 9 and 4
                    // compare positive whatever d holds. Two items without coordinates compare
                    // equal.
                    compareValues(d1.c_2.d(firstOffset), d1.c_2.d(secondOffset))
                } else {
                    compareValues(d1.c_2.e(firstOffset), d1.c_2.e(secondOffset))
                }
            }

            11 -> {
                val composer = firstArg as m0.o
                vf.g_2.e(captured as f4.m_2, composer, m0.p_2.S(1))
                Unit
            }

            12 -> {
                // Kind 12 is one fold step over coroutine context elements. firstArg is the
                // running count and secondArg the current element, which is compared with the
                // element stored under the same key in the map l of the captured he.v_2.
                var count = (firstArg as Number).toInt()
                val element = secondArg as jd.g_2
                val key = element.key
                val collectElement = (captured as he.v_2).l.get(key)
                // For the i1_2.k key the element must be a de.j1_2. The loop walks up its parent
                // chain, passing over ie.w_2 entries, until it reaches the stored job or the first
                // ancestor that is not an ie.w_2.
                if (key === i1_2.k) {
                    val collectJob = collectElement as de.j1_2?
                    var emissionParent: de.j1_2? = null
                    var job: de.j1_2? = element as de.j1_2
                    while (job != null) {
                        if (job === collectJob || job !is ie.w_2) {
                            emissionParent = job
                            break
                        }
                        job = job.parent
                    }
                    // If the walk stops anywhere but at the stored job, the check throws. A null
                    // stored job passes only when every job on the chain is an ie.w_2, which makes
                    // the walk end at null.
                    if (emissionParent !== collectJob) {
                        throw IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                            + emissionParent + ", expected child of " + collectJob
                            + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                    }
                    // The job key adds one only when a stored job exists. A null stored job leaves
                    // the count unchanged.
                    if (collectJob != null) count + 1 else count
                } else {
                    // Any other key must hold the identical element: a match adds one and a
                    // mismatch sets the count to Int.MIN_VALUE. Three matching elements counted
                    // from 0 give 3. A mismatch followed by two matches gives Int.MIN_VALUE + 2,
                    // which is still negative.
                    if (element !== collectElement) {
                        count = Int.MIN_VALUE
                    } else {
                        count++
                    }
                    count
                }
            }

            13 -> {
                val composer = firstArg as m0.o
                // Kind 13 tests the mask with 3 instead of 0xb. A mask of 10 yields 2 here and can
                // skip, although 10 and 0xb is 10 and would not.
                if (((secondArg as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The row uses the w.i_2.b arrangement and y0.b_2.u alignment with the plain
                    // modifier. The captured three-argument content is then called inside it with
                    // v0_2.a, the composer and 6.
                    val arrangement = w.i_2.b
                    val verticalAlignment = y0.b_2.u
                    val content = captured as Function3<Any?, Any?, Any?, Any?>
                    composer.Q(693286680)
                    val modifier = y0.l_2.a
                    val rowPolicy: h0 = w.u0_2.a(arrangement, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals: g1_2 = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = x0_2.h(modifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(rowPolicy, composer, t1.i_2.e)
                    m0.p_2.Q(rowLocals, composer, t1.i_2.d)
                    val hashUpdater = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, hashUpdater)
                    }
                    z_2.x(0, rowContent, t1_2(composer), composer, 2058660585)
                    content.invoke(v0_2.a, composer, 6)
                    composer.r(false)
                    w.k_2.g(composer, true, false, false)
                }
                Unit
            }

            14 -> {
                val composer = firstArg as m0.o
                (captured as g3_2).a(m0.p_2.S(9), composer)
                Unit
            }

            15 -> {
                val composer = firstArg as m0.o
                (captured as k0.j).a(m0.p_2.S(9), composer)
                Unit
            }

            16 -> {
                val composer = firstArg as m0.o
                val changed = (secondArg as Number).toInt()
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val modifier = y0.l_2.a
                    val fullWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(-2042549896)
                    val colorsLocal: k2_2 = x8.c_2.c
                    val colors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(u9.a_2.E(androidx.compose.foundation.a_2.b(fullWidth,
                        colors.a, e0_2.a)), 20f, w4.q_2.i(R.dimen.spacing_s, composer))
                    val verticalAlignment = y0.b_2.u
                    val spacing = w4.q_2.i(R.dimen.spacing_s, composer)
                    val arrangement = w.f_2(spacing)
                    val onBack = captured as e4.p_2
                    composer.Q(693286680)
                    val rowPolicy: h0 = w.u0_2.a(arrangement, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals: g1_2 = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val policyUpdater = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, policyUpdater)
                    val localsUpdater = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, localsUpdater)
                    val hashUpdater = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        z_2.w(rowHash, composer, rowHash, hashUpdater)
                    }
                    z_2.B(composer, rowContent, composer, 0, 2058660585)
                    val buttonSize = 40f
                    val buttonModifier = androidx.compose.foundation.a_2.e(7, onBack,
                        vf.g_2.q(androidx.compose.foundation.layout.c_2.l(modifier, buttonSize), b0.e_2.a), false)
                    val boxAlignment = y0.b_2.o
                    composer.Q(733328855)
                    val boxPolicy: h0 = w.n_2.c(boxAlignment, false, composer)
                    composer.Q(-1323940314)
                    val boxHash = composer.P
                    val boxLocals: g1_2 = composer.n()
                    val boxContent = x0_2.h(buttonModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, policyUpdater)
                    m0.p_2.Q(boxLocals, composer, localsUpdater)
                    if (composer.O || composer.H() != boxHash) {
                        z_2.w(boxHash, composer, boxHash, hashUpdater)
                    }
                    z_2.B(composer, boxContent, composer, 0, 2058660585)
                    p2.a(vf.g_2.K(R.drawable.ic_nav_back, composer), zd.t_2.I(R.string.navigate_back, composer),
                        androidx.compose.foundation.layout.c_2.l(modifier, 26f), e1.t_2.g, composer, 3464)
                    z_2.C(composer, false, true, false, false)
                    // Kind 16 repeats the kind 6 layout with an e4.p_2 back handler and
                    // R.string.agent_list_title as its title.
                    val title = zd.t_2.I(R.string.agent_list_title, composer)
                    val fontSize = ua.e_2.D(20)
                    val fontWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val textColor = titleColors.c
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    t7_2.b(title, LayoutWeightElement(true, 1.0f), textColor, fontSize, fontWeight, null, 0L, m2.i_2(3), 0L, 2,
                        false, 1, 0, null, null, composer, 199680, 3120, 120272)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.l(modifier, buttonSize))
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                }
                Unit
            }

            17 -> {
                // Kind 17 takes a set of changed items. Under the lock recomposer.b it queues them
                // on recomposer.g and obtains a continuation from recomposer.s(). secondArg is
                // ignored.
                val set = firstArg as Set<*>
                val recomposer = captured as p1_2
                var continuation: Any? = null
                synchronized(recomposer.b) {
                    // Items are recorded only while recomposer.r holds an m1_2 value ordered at or
                    // after Idle. In an earlier state the whole set is dropped and no continuation
                    // is fetched.
                    if ((recomposer.r.value as m1_2).compareTo(m1_2.Idle) >= 0) {
                        // An o0.b_2 is read by index over its backing array l up to its count k,
                        // so slots past k are never visited. Any other set is iterated normally
                        // with the same filter.
                        if (set is o0.b_2) {
                            val values = set.l
                            val size = set.k
                            for (i in 0 until size) {
                                val item = values[i] as Any
                                // An a0_2 item is kept only if b(1) returns true. Items of any
                                // other type are always kept.
                                if (item !is a0_2 || item.b(1)) {
                                    recomposer.g.add(item)
                                }
                            }
                        } else {
                            for (item in set) {
                                if (item is a0_2 && !item.b(1)) {
                                    continue
                                }
                                recomposer.g.add(item)
                            }
                        }
                        // recomposer.s() is called while the lock is held, but its result is
                        // resumed only after the lock is released. The resumed code therefore
                        // never runs inside this synchronized block.
                        continuation = recomposer.s()
                    }
                }
                // A null result means nothing waits to be resumed, and the branch just returns.
                if (continuation != null) {
                    (continuation as de.k_2<Unit>).resumeWith(Result.success(Unit))
                }
                Unit
            }

            18 -> {
                val set = firstArg as Set<*>
                val items: Iterable<*> = set
                // Kind 18 calls g on the captured fe.g_2 with the whole set, at most once. The
                // call happens as soon as it finds one item that is not an a0_2, or one whose b(4)
                // is true. An empty set, or one holding only rejected a0_2 items, causes no call.
                if (items !is Collection<*> || !items.isEmpty()) {
                    for (item in items) {
                        if (item is a0_2 && !item.b(4)) {
                            continue
                        }
                        (captured as fe.g_2).g(set)
                        break
                    }
                }
                Unit
            }

            19 -> {
                val composer = firstArg as m0.o
                if (((secondArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // Kind 19 hands v1.a an o5.a_2 built from the captured Activity and 1,
                    // together with the o5.e_2.a content. It skips under the same mask test as the
                    // other UI kinds.
                    v1.a(o5.a_2(captured as Activity, 1), null, false, null, null, null, null, null, null, o5.e_2.a,
                        composer, 805306368, 510)
                }
                Unit
            }

            20 -> {
                val composer = firstArg as m0.o
                com.facebook.imagepipeline.nativecode.b_2.a(captured as m5.c_2, composer, m0.p_2.S(9))
                Unit
            }

            21 -> {
                val composer = firstArg as m0.o
                if (((secondArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // Kind 21 passes the captured bf.m_2 and p8.c_2.b to v1.t. Kind 26 below
                    // follows the same shape with a q8.g_2 and r8.b_2.a through v1.k.
                    v1.t(captured as bf.m_2, null, false, null, null, null, null, p8.c_2.b, composer, 805306368, 510)
                }
                Unit
            }

            22 -> {
                val moduleName = firstArg as String
                val bundlePath = secondArg as String
                // Kind 22 passes "rn_preview/" plus the module name, "?bundlePath=" and the
                // encoded path to z_2.k, and hands the result to c0_2.i on the captured object.
                // URLEncoder turns "/a b" into "%2Fa+b", so slashes or spaces in the path cannot
                // alter the route. The module name is not encoded.
                c0_2.i(captured as c0_2,
                    z_2.k("rn_preview/" + moduleName, "?bundlePath=", URLEncoder.encode(bundlePath, "UTF-8")), null,
                    6)
                Unit
            }

            23 -> {
                val initial = firstArg as r.s_2
                val target = secondArg as r.s_2
                val postExit = r.s_2.PostExit
                // Kind 23 returns true only when both states are PostExit and the a.e flag of the
                // captured r.g0 is false. Any other pair of states yields false.
                initial == postExit && target == postExit && !(captured as r.g0).a.e
            }

            24 -> {
                val composer = firstArg as m0.o
                (captured as r2.k_2).a(m0.p_2.S(9), composer)
                Unit
            }

            25 -> {
                val composer = firstArg as m0.o
                (captured as r2.q_2).a(m0.p_2.S(9), composer)
                Unit
            }

            26 -> {
                val composer = firstArg as m0.o
                if (((secondArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    v1.k(captured as q8.g_2, null, false, null, null, r8.b_2.a, composer, 196608, 30)
                }
                Unit
            }

            27 -> {
                val composer = firstArg as m0.o
                (captured as s.g0).a(m0.p_2.S(9), composer)
                Unit
            }

            28 -> delaySliderContent(firstArg, secondArg)

            else -> {
                // Every kind not matched above, including negative ones, lands here and expects a
                // u1.a_2. Unless the mask test skips, it is called with 8 and the composer.
                val composer = firstArg as m0.o
                if (((secondArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    (captured as u1.a_2).a(8, composer)
                }
                Unit
            }
        }
    }
}
