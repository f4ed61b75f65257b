/*
 * Holds many two-argument callbacks in one class: each instance stores an integer kind and three
 * captured values, and invoke uses the kind to pick which body runs. Most bodies cast arg1 to m0.o
 * and arg2 to a Number, cast the three captured values to the types that kind expects, and then
 * either pass them to another composable function or build a row, column or box layout in place.
 * The constructors only reorder their arguments into the private (kind, first, second, third)
 * form, so the cast order in each branch has to match the constructor that creates it. Kind 15
 * instead takes two strings, and kind 16 captures another instance of this class as its first
 * value.
 */
@file:Suppress("UNCHECKED_CAST")

package c0

import android.view.View
import androidx.compose.foundation.layout.LayoutWeightElement
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import com.lorlarix.osbot.ui.agent.AgentListViewModel
import com.lorlarix.osbot.ui.settings.CredentialManagementViewModel
import com.lorlarix.osbot.ui.settings.RNAppManagementViewModel
import com.lorlarix.osbot.ui.settings.SettingsScreens
import com.lorlarix.osbot.ui.settings.SettingsState
import com.lorlarix.osbot.ui.settings.call.CallRecordsViewModel
import com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel
import app.call.ui.c7_2
import app.call.ui.e4_2
import app.call.ui.h6_2
import app.call.ui.p2
import app.call.ui.p3_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import app.call.ui.y2_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Lambda

/**
 * Several composable and callback bodies in one class; [kind] picks the body that runs.
 */
class p0_2 private constructor(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * Builds a kind 9 instance. It stores modifier as first and hostState as second, because
     * branch 9 casts second to h6_2 and first to y0.o before passing them on in that swapped
     * order.
     */
    constructor(hostState: h6_2, modifier: y0.o, content: Function3<Any?, Any?, Any?, Unit>, flags: Int) :
        this(9, modifier, hostState, content)

    /**
     * The kind comes last in this argument list. The three values are stored unchanged, in the
     * order given.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) : this(kind, first, second, third)

    /**
     * Stores the three values unchanged, like the four-argument form. The extra argument does not
     * reach any field, so the kind alone decides which branch runs.
     */
    constructor(first: Any?, second: Any?, third: Any?, extra: Int, kind: Int) : this(kind, first, second, third)

    /**
     * Moves modifier into first, ahead of the other two values. Branches that cast first to y0.o
     * rely on the modifier sitting in that slot.
     */
    constructor(second: Any?, third: Any?, modifier: y0.o, extra: Int, kind: Int) :
        this(kind, modifier, second, third)

    /**
     * Builds the kind 11 title bar. Branch 11 reads first as the back callback, second as the
     * title and third as the fallback title, so this constructor stores onBack first even though
     * it is the last parameter.
     */
    constructor(title: String, fallbackTitle: String, onBack: Function0<Unit>) :
        this(11, onBack, title, fallbackTitle)

    /** Row with the count of enabled capabilities and an unsaved marker. */
    private fun capabilitySummary(arg1: Any?, arg2: Any?): Any? {
        // Runs as branch 27. The three captured states are the enabled set, the capability map and
        // the unsaved flag, and only their current values are read here.
        val composer = arg1 as m0.o
        // Worked example: a changed value of 2 or 6 gives 2 after the 0xb mask, so when
        // composer.z() is true only composer.L() runs and nothing below is emitted. A value of 4
        // gives 0, so the row is always built.
        if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
            composer.L()
        } else {
            // The modifier is y0.l_2.a passed through c_2.e with 1.0f and then b_2.j with 16f and
            // 8f. It becomes the modifier of the outer row.
            val rowModifier = androidx.compose.foundation.layout.b_2.j(
                androidx.compose.foundation.layout.c_2.e(y0.l_2.a, 1.0f),
                16f, 8f
            )
            val spaceBetween = w.i_2.f
            val centerVertically = y0.b_2.u
            // first and third are cast to m0.v0_2, while second is only cast to m0.j2_2. Only
            // .value is read from enabledState and capabilityState, and unsavedState is handed to
            // a_2.d.
            val enabledState: m0.j2_2 = first as m0.v0_2
            val capabilityState = second as m0.j2_2
            val unsavedState = third as m0.v0_2
            // Q receives a fixed integer before the row policy is built. The matching r(false) and
            // the m8.z_2.C call at the end of this method close the groups opened here and below.
            composer.Q(693286680)
            val rowPolicy = w.u0_2.a(spaceBetween, centerVertically, composer)
            composer.Q(-1323940314)
            val compoundHash = composer.P
            val localMap = composer.n()
            val nodeFactory = t1.i_2.b
            val rowContent = r1.x0_2.h(rowModifier)
            composer.T()
            // composer.O picks the branch: when it is true the node is created through
            // nodeFactory, otherwise composer.f0() runs instead.
            if (composer.O) {
                composer.m(nodeFactory)
            } else {
                composer.f0()
            }
            m0.p_2.Q(rowPolicy, composer, t1.i_2.e)
            m0.p_2.Q(localMap, composer, t1.i_2.d)
            val setCompoundHash = t1.i_2.f
            // The compound hash is written when composer.O is true or when composer.H() returns
            // something other than the hash read earlier. Otherwise the stored value is kept.
            if (composer.O || composer.H() != compoundHash) {
                m8.z_2.w(compoundHash, composer, compoundHash, setCompoundHash)
            }
            m8.z_2.x(0, rowContent, m0.t1_2(composer), composer, 2058660585)
            // Builds the text from the size of the enabled set over the size of the capability
            // map, then adds a fixed suffix. Worked example: 3 enabled entries and 5 map entries
            // give "3/5" followed by the suffix. The casts throw if either value is not a Set or a
            // Map.
            val summary = "${(enabledState.value as Set<*>).size}/${(capabilityState.value as Map<*, *>).size}" +
                " \u9879\u80fd\u529b\u5df2\u542f\u7528"
            val typographyLocal = x7_2.a
            val summaryStyle = (composer.k(typographyLocal) as v7_2).n
            // Each read of the colour local sits between Q(-2042549896) and r(false), and the same
            // pairing appears wherever colours are read in this class.
            composer.Q(-2042549896)
            val colorsLocal = x8.c_2.c
            val colors = composer.k(colorsLocal) as x8.a_2
            composer.r(false)
            t7_2.b(summary, null, colors.e, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, summaryStyle, composer, 0, 0,
                65530)
            composer.Q(-1153854324)
            // The second text is only shown when a_2.d(unsavedState) returns true. It uses style o
            // and colour n, while the summary uses style n and colour e.
            if (android.support.v4.media.session.a_2.d(unsavedState)) {
                val unsavedStyle = (composer.k(typographyLocal) as v7_2).o
                composer.Q(-2042549896)
                val unsavedColors = composer.k(colorsLocal) as x8.a_2
                composer.r(false)
                t7_2.b("\u672a\u4fdd\u5b58", null, unsavedColors.n, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    unsavedStyle, composer, 6, 0, 65530)
            }
            // One call closes the row after its last child, followed by the r(false) for the
            // Q(693286680) opened before the row policy.
            m8.z_2.C(composer, false, false, true, false)
            composer.r(false)
        }
        return Unit
    }

    /**
     * Dispatches on kind. modifier and emptySlot are read once here and shared by the branches
     * that need them, and emptySlot is compared by identity with composer.H() to decide when a
     * cached callback must be built. Every branch returns Unit, and a failed cast throws
     * ClassCastException at once.
     */
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        val modifier = y0.l_2.a
        val emptySlot = m0.k_2.a
        return when (kind) {
            // Forwards first, second and third as y0.o, e0.o1_2 and u0.a_2 to d1_2.f together with
            // m0.p_2.S(449). arg2 is converted but its value is not used.
            0 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                d1_2.f(first as y0.o, second as e0.o1_2, third as u0.a_2, composer, m0.p_2.S(449))
                Unit
            }
            // Forwards the settings state, a callback and an x1_2 to
            // SettingsScreens.SettingsContent. Like the other forwarding branches, it does not
            // check arg2.
            1 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                SettingsScreens.SettingsContent(first as SettingsState, second as Function0<Unit>, third as x1_2, composer,
                    m0.p_2.S(49))
                Unit
            }
            // Settings button for a credential. The click action is built from the view model, a
            // string and a state on each run of this branch, and it is not cached in a composer
            // slot.
            2 -> {
                val composer = arg1 as m0.o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val onClick = bf.m_2(first as CredentialManagementViewModel, second as String, third as m0.v0_2, 2)
                    val contentPadding = j0.o0_2.a
                    composer.Q(-2042549896)
                    val colors = composer.k(x8.c_2.c) as x8.a_2
                    composer.r(false)
                    val contentColor = colors.n
                    // The button colours use a transparent container for both states, colors.n as
                    // the content colour, and e1.t_2.b(0.38f, ...) of j0.n1_2.d as the disabled
                    // content colour.
                    composer.Q(-1402274782)
                    val transparent = e1.t_2.f
                    val disabledContentColor = e1.t_2.b(0.38f, j0.n1_2.d(l0.a0_2.b, composer))
                    val buttonColors = j0.o0_2.d(composer.k(j0.n1_2.a) as j0.k1_2)
                        .a(transparent, contentColor, transparent, disabledContentColor)
                    composer.r(false)
                    j0.v1.t(onClick, null, false, null, buttonColors, null, null, com.lorlarix.osbot.ui.settings.a0_2.c,
                        composer, 805306368, 494)
                }
                Unit
            }
            // Passes the three q8.g_2 values, in their stored order, to
            // SettingsScreens.SettingsSections.
            3 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                SettingsScreens.SettingsSections(first as q8.g_2, second as q8.g_2, third as q8.g_2, composer,
                    m0.p_2.S(1))
                Unit
            }
            // Card content for one entry of type v6.c_2. Its fields a, b, c and d feed the name,
            // the optional description, the enabled state and the creation time. second is the
            // action callback and third is the toggle handler.
            4 -> {
                val composer = arg1 as m0.o
                val changed = (arg2 as Number).toInt()
                val zero = 0
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val padded = androidx.compose.foundation.layout.b_2.i(modifier, 16f)
                    val startArrangement = w.i_2.a
                    val spacing = 8f
                    // A single 8f value gives both the column spacing here and the width of the
                    // spacer before the toggle further down.
                    val columnArrangement = w.f_2(spacing)
                    val rnApp = first as v6.c_2
                    val onAction = second as Function0<Unit>
                    val onToggle = third as a9.k_2
                    // This branch opens three nested layouts in turn: the column, a full-width row
                    // inside it, and a status row inside that row. Each uses the same
                    // create-or-reuse and hash-update sequence.
                    composer.Q(-483455358)
                    val columnPolicy = w.r_2.a(columnArrangement, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val columnHash = composer.P
                    val columnLocals = composer.n()
                    val nodeFactory = t1.i_2.b
                    val columnContent = r1.x0_2.h(padded)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
                    val setLocalMap = t1.i_2.d
                    m0.p_2.Q(columnLocals, composer, setLocalMap)
                    val setCompoundHash = t1.i_2.f
                    if (composer.O || composer.H() != columnHash) {
                        m8.z_2.w(columnHash, composer, columnHash, setCompoundHash)
                    }
                    m8.z_2.B(composer, columnContent, composer, zero, 2058660585)
                    val name = rnApp.a
                    val nameSize = ua.e_2.D(16)
                    val nameWeight = g2.k_2.n
                    t7_2.b(name, null, e5.f_2.s(composer).c, nameSize, nameWeight, null, 0L, null, 0L, 0, false, 0, 0,
                        null, null, composer, 199680, 0, 131026)
                    composer.Q(-1475248548)
                    // The description is emitted only when rnApp.b has at least one non-whitespace
                    // character. Empty or blank text adds no line at all, rather than an empty
                    // one.
                    if (!rnApp.b.isBlank()) {
                        val description = rnApp.b
                        val descriptionSize = ua.e_2.D(13)
                        t7_2.b(description, null, e5.f_2.s(composer).e, descriptionSize, null, null, 0L, null, 0L, 2,
                            false, 2, 0, null, null, composer, 3072, 3120, 120818)
                    }
                    composer.r(false)
                    // Formats rnApp.d as milliseconds with the pattern yyyy-MM-dd HH:mm in the
                    // default locale and time zone. Worked example: 86_400_000 in UTC gives
                    // "1970-01-02 00:00". The result is the single format argument of the
                    // rn_apps_created_at string.
                    val formatArgs = arrayOfNulls<Any>(1)
                    val createdAt = rnApp.d
                    formatArgs[0] = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(createdAt))
                    val createdText = zd.t_2.J(R.string.rn_apps_created_at, formatArgs, composer)
                    val createdSize = ua.e_2.D(12)
                    t7_2.b(createdText, null, e5.f_2.s(composer).e, createdSize, null, null, 0L, null, 0L, 0, false, 0, 0,
                        null, null, composer, 3072, 0, 131058)
                    // The outer row is full width with space-between arrangement. The status group
                    // goes on the start side and the action button on the end side.
                    val fullWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    val spaceBetween = w.i_2.f
                    val centerVertically = y0.b_2.u
                    composer.Q(693286680)
                    val rowPolicy = w.u0_2.a(spaceBetween, centerVertically, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val rowContent = r1.x0_2.h(fullWidth)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(rowLocals, composer, setLocalMap)
                    if (composer.O || composer.H() != rowHash) {
                        m8.z_2.w(rowHash, composer, rowHash, setCompoundHash)
                    }
                    m8.z_2.B(composer, rowContent, composer, zero, 2058660585)
                    composer.Q(693286680)
                    val statusPolicy = w.u0_2.a(startArrangement, centerVertically, composer)
                    composer.Q(-1323940314)
                    val statusHash = composer.P
                    val statusLocals = composer.n()
                    val statusContent = r1.x0_2.h(modifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(statusPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(statusLocals, composer, setLocalMap)
                    if (composer.O || composer.H() != statusHash) {
                        m8.z_2.w(statusHash, composer, statusHash, setCompoundHash)
                    }
                    m8.z_2.B(composer, statusContent, composer, zero, 2058660585)
                    // rnApp.c picks the status string, enabled or disabled. The same value also
                    // sets the toggle state passed to c7_2.a, so the two always agree.
                    val statusText = zd.t_2.I(if (rnApp.c) R.string.rn_apps_enabled else R.string.rn_apps_disabled,
                        composer)
                    val statusSize = ua.e_2.D(14)
                    t7_2.b(statusText, null, e5.f_2.s(composer).c, statusSize, null, null, 0L, null, 0L, 0, false, 0, 0,
                        null, null, composer, 3072, 0, 131058)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifier, spacing))
                    c7_2.a(rnApp.c, onToggle, null, false, null, null, composer, 0, 124)
                    // Closes the status row before the action button is added, so the button
                    // becomes a sibling of the status group and not part of it.
                    m8.z_2.C(composer, false, true, false, false)
                    j0.v1.t(onAction, null, false, null, null, null, null, com.lorlarix.osbot.ui.settings.g0.e, composer,
                        805306368, 510)
                    // The two remaining calls close the outer row and then the column, in the
                    // reverse order they were opened.
                    m8.z_2.C(composer, false, true, false, false)
                    m8.z_2.C(composer, false, true, false, false)
                }
                Unit
            }
            // Same pattern as branch 2, but it builds a settings button for an RN app from the
            // view model, a string and a state. The action is built on each run and not cached.
            5 -> {
                val composer = arg1 as m0.o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    j0.v1.t(bf.m_2(first as RNAppManagementViewModel, second as String, third as m0.v0_2, 4), null, false,
                        null, null, null, null, com.lorlarix.osbot.ui.settings.g0.b, composer, 805306368, 510)
                }
                Unit
            }
            // Forwards an e4.k_2, a v0.c_2 and content of type u0.a_2 to w4.q_2.a with
            // m0.p_2.S(457).
            6 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                w4.q_2.a(first as e4.k_2, second as v0.c_2, third as u0.a_2, composer, m0.p_2.S(457))
                Unit
            }
            // Passes a View, an n2.b_2 and a callback to j0.v1.s.
            7 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                j0.v1.s(first as View, second as n2.b_2, third as Function0<Unit>, composer, m0.p_2.S(1))
                Unit
            }
            // Unlike most branches, this one masks arg2 with 3, not 0xb. Worked example: changed 6
            // gives 6 and 3 = 2, so the body is bypassed when composer.z() is true, while changed
            // 1 always builds it.
            8 -> {
                val composer = arg1 as m0.o
                if (((arg2 as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The column modifier starts from first, goes through b_2.k with y2_2.c, then
                    // b_2.n with w.h0.Max, and is finally combined with second as t.r1_2 through
                    // a.a_2.C.
                    val columnModifier = a.a_2.C(
                        androidx.compose.foundation.layout.b_2.n(
                            androidx.compose.foundation.layout.b_2.k(first as y0.o, 0.0f, y2_2.c, 1),
                            w.h0.Max
                        ),
                        second as t.r1_2
                    )
                    val content = third as u0.a_2
                    composer.Q(-483455358)
                    val columnPolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val compoundHash = composer.P
                    val localMap = composer.n()
                    val nodeFactory = t1.i_2.b
                    val columnContent = r1.x0_2.h(columnModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(columnPolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompoundHash = t1.i_2.f
                    if (composer.O || composer.H() != compoundHash) {
                        m8.z_2.w(compoundHash, composer, compoundHash, setCompoundHash)
                    }
                    m8.z_2.x(0, columnContent, m0.t1_2(composer), composer, 2058660585)
                    // The content receives w.s_2.a as its first argument, with 6 as the last
                    // argument.
                    content.invoke(w.s_2.a, composer, 6)
                    composer.r(false)
                    w.k_2.g(composer, true, false, false)
                }
                Unit
            }
            // Built by the hostState constructor, so second holds the h6_2 and first holds the
            // modifier. They are passed to j0.v1.r in the order hostState, modifier, content.
            9 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                j0.v1.r(second as h6_2, first as y0.o, third as Function3<Any?, Any?, Any?, Unit>, composer,
                    m0.p_2.S(7))
                Unit
            }
            // Box wrapper that also uses the mask 3. Its modifier is tagged "Container" and is
            // drawn by p3_2 using the size read from the first state and the padding values from
            // second.
            10 -> {
                val composer = arg1 as m0.o
                val changed = (arg2 as Number).toInt()
                val zero = 0
                if ((changed and 3) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val container = androidx.compose.ui.layout.a_2.c(modifier, "Container")
                    // The size is read from the current value of the first state on each run of
                    // this branch, so a new value changes what is passed to p3_2 the next time
                    // this body runs.
                    val size = ((first as m0.v0_2).value as d1.f_2).a
                    val paddingValues = second as w.p0_2
                    val defaultThickness = e4_2.a
                    val drawnContainer = androidx.compose.ui.draw.a_2.c(container, p3_2(1, size, paddingValues))
                    val content = third as u0.a_2
                    composer.Q(733328855)
                    val boxPolicy = w.n_2.c(y0.b_2.k, true, composer)
                    composer.Q(-1323940314)
                    val compoundHash = composer.P
                    val localMap = composer.n()
                    val nodeFactory = t1.i_2.b
                    val boxContent = r1.x0_2.h(drawnContainer)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompoundHash = t1.i_2.f
                    if (composer.O || composer.H() != compoundHash) {
                        m8.z_2.w(compoundHash, composer, compoundHash, setCompoundHash)
                    }
                    m8.z_2.B(composer, boxContent, composer, zero, 2058660585)
                    // The content is called with only composer and 0. The four r calls that follow
                    // close the box's groups.
                    content.invoke(composer, zero)
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                }
                Unit
            }
            // Title bar row. It has a full-width background in colors.o drawn with shape
            // e1.e0_2.a, and padding of 8f on the b_2.j call.
            11 -> {
                val composer = arg1 as m0.o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val fullWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(-2042549896)
                    val colorsLocal = x8.c_2.c
                    val colors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val background = u9.a_2.E(androidx.compose.foundation.a_2.b(fullWidth, colors.o, e1.e0_2.a))
                    val spacing = 8f
                    val barModifier = androidx.compose.foundation.layout.b_2.j(background, spacing, spacing)
                    val centerVertically = y0.b_2.u
                    val onBack = first as Function0<Unit>
                    val title = second as String
                    val fallbackTitle = third as String
                    composer.Q(693286680)
                    val rowPolicy = w.u0_2.a(w.i_2.a, centerVertically, composer)
                    composer.Q(-1323940314)
                    val compoundHash = composer.P
                    val localMap = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = r1.x0_2.h(barModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(rowPolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompoundHash = t1.i_2.f
                    if (composer.O || composer.H() != compoundHash) {
                        m8.z_2.w(compoundHash, composer, compoundHash, setCompoundHash)
                    }
                    m8.z_2.x(0, rowContent, m0.t1_2(composer), composer, 2058660585)
                    // The back button comes first in the row and runs onBack when clicked.
                    j0.v1.k(onBack, null, false, null, null, k8.c_2.a, composer, 196608, 30)
                    // An empty title falls back to fallbackTitle. Worked example: title "" shows
                    // fallbackTitle, while title " " is kept, because only length 0 triggers the
                    // fallback.
                    val shownTitle = if (title.length == 0) fallbackTitle else title
                    val titleSize = ua.e_2.D(18)
                    val titleWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val titleColor = titleColors.c
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // The title takes the width left in the row through LayoutWeightElement(true,
                    // 1.0f), then the b_2.m padding call is applied on top of that.
                    t7_2.b(shownTitle,
                        androidx.compose.foundation.layout.b_2.m(LayoutWeightElement(true, 1.0f), 0.0f,
                            0.0f, 48f, 0.0f, 11), titleColor, titleSize, titleWeight, null, 0L, null, 0L, 2, false, 1, 0,
                        null, null, composer, 199680, 3120, 120784)
                    m8.z_2.C(composer, false, true, false, false)
                }
                Unit
            }
            // Forwards an e4.p_2, a q8.d_2 and the agent list view model to zd.t_2.a.
            12 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                zd.t_2.a(first as e4.p_2, second as q8.d_2, third as AgentListViewModel, composer, m0.p_2.S(1))
                Unit
            }
            // Here first is the modifier and is passed last, after the l8.l0_2 and the callback.
            13 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                com.facebook.imagepipeline.nativecode.b_2.d(second as l8.l0_2, third as Function0<Unit>, first as y0.o,
                    composer, m0.p_2.S(1))
                Unit
            }
            // Same order as branch 13: the string and the callback come first, and the modifier
            // held in first is passed last.
            14 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                rc.a_2.a(second as String, third as Function0<Unit>, first as y0.o, composer, m0.p_2.S(1))
                Unit
            }
            // Kind 15 takes two strings rather than m0.o and a number. arg1 is the username and
            // arg2 the password. Both go into the m0.g2_2 built with second, and that value is
            // passed to de.i0_2.v along with first.
            15 -> {
                val username = arg1 as String
                val password = arg2 as String
                de.i0_2.v(first as ie.e_2, null, null, m0.g2_2(second as d7.x_2, username, password, null, 4), 3)
                (third as m0.v0_2).value = null
                Unit
            }
            // Confirm button. first is another p0_2 instance used as the submit handler, and the
            // two input states hold the strings that decide whether the button is enabled.
            16 -> {
                val composer = arg1 as m0.o
                val changed = (arg2 as Number).toInt()
                val secondInput: m0.j2_2 = third as m0.v0_2
                val firstInput: m0.j2_2 = second as m0.v0_2
                val onSubmit = first as p0_2
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    composer.Q(-12897809)
                    // The cached action is rebuilt only when composer.h reports a change of
                    // onSubmit, or when the slot still holds emptySlot on first use. A change to
                    // the input values alone reuses the cached action.
                    val submitChanged = composer.h(onSubmit)
                    var confirmAction = composer.H()
                    if (submitChanged || confirmAction === emptySlot) {
                        confirmAction = bf.m_2(onSubmit, firstInput, secondInput, 15)
                        composer.c0(confirmAction)
                    }
                    val onConfirm = confirmAction as Function0<Unit>
                    composer.r(false)
                    // The button is enabled only when both input values contain a non-whitespace
                    // character. Worked example: "" and "x" give disabled, while "a" and "b" give
                    // enabled. The casts throw if either value is not a String.
                    j0.v1.a(onConfirm, null,
                        !(firstInput.value as String).isBlank() && !(secondInput.value as String).isBlank(),
                        null, null, null, null, null, null, p8.c_2.a, composer, 805306368, 506)
                }
                Unit
            }
            // Forwards a q8.g_2, an e4.o and the call records view model to rc.a_2.b.
            17 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                rc.a_2.b(first as q8.g_2, second as e4.o, third as CallRecordsViewModel, composer, m0.p_2.S(1))
                Unit
            }
            // Button built from the call settings view model, an m0.z0_2 and a state, using index
            // 19. The action is rebuilt on each run of this branch.
            18 -> {
                val composer = arg1 as m0.o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    j0.v1.t(bf.m_2(first as CallSettingsViewModel, second as m0.z0_2, third as m0.v0_2, 19), null, false,
                        null, null, null, null, s8.x_2.a, composer, 805306368, 510)
                }
                Unit
            }
            // Same as branch 18, but second is an m0.v0_2 and the index is 20. The button uses a
            // different s8.x_2 value.
            19 -> {
                val composer = arg1 as m0.o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    j0.v1.t(bf.m_2(first as CallSettingsViewModel, second as m0.v0_2, third as m0.v0_2, 20), null, false,
                        null, null, null, null, s8.x_2.d, composer, 805306368, 510)
                }
                Unit
            }
            // This branch checks the 0xb mask before it calls u1.h1_2.a with a fixed 72. Branch 21
            // skips that check and uses m0.p_2.S(73) instead.
            20 -> {
                val composer = arg1 as m0.o
                if (((arg2 as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    u1.h1_2.a(first as u1.u_2, second as u1.w0_2, third as Function2<Any?, Any?, Unit>, composer, 72)
                }
                Unit
            }
            21 -> {
                // Calls the same u1.h1_2.a as branch 20, but first is cast to t1.h1_2 here rather
                // than u1.u_2.
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                u1.h1_2.a(first as t1.h1_2, second as u1.w0_2, third as Function2<Any?, Any?, Unit>, composer,
                    m0.p_2.S(73))
                Unit
            }
            // Passes the three q8.g_2 values to ya.a_2.d in their stored order.
            22 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                ya.a_2.d(first as q8.g_2, second as q8.g_2, third as q8.g_2, composer, m0.p_2.S(1))
                Unit
            }
            // The string and the v6.q_2 are passed first, and the modifier held in first goes
            // last, with m0.p_2.S(519).
            23 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                ua.e_2.f(second as String, third as v6.q_2, first as y0.o, composer, m0.p_2.S(519))
                Unit
            }
            // Search bar row: an icon, a spacer, a weighted box holding the placeholder and the
            // text field, and a clear button that appears only when needed. first is the query,
            // second the change callback and third the focus state.
            24 -> {
                val composer = arg1 as m0.o
                val changed = (arg2 as Number).toInt()
                val zero = 0
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.b_2.k(androidx.compose.foundation.layout.c_2.c,
                        10f, 0.0f, 2)
                    val centerVertically = y0.b_2.u
                    val query = first as String
                    val onQueryChange = second as Function1<String, Unit>
                    val focusState = third as m0.v0_2
                    composer.Q(693286680)
                    val rowPolicy = w.u0_2.a(w.i_2.a, centerVertically, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val nodeFactory = t1.i_2.b
                    val rowContent = r1.x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    val setLocalMap = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, setLocalMap)
                    val setCompoundHash = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        m8.z_2.w(rowHash, composer, rowHash, setCompoundHash)
                    }
                    // This branch calls rowContent directly and then Q(2058660585). Other branches
                    // do both in a single m8.z_2.B or x call, so the next opened group has to stay
                    // in step.
                    rowContent.invoke(m0.t1_2(composer), composer, zero)
                    composer.Q(2058660585)
                    val searchIcon = com.facebook.imagepipeline.nativecode.b_2.y()
                    val iconSize = 16f
                    p2.b(searchIcon, null, androidx.compose.foundation.layout.c_2.l(modifier, iconSize),
                        e5.f_2.s(composer).e, composer, 432, 0)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifier, 6f))
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // m8.z_2.f builds the weight element for the box that holds the field, so it
                    // fills the width between the icon and the clear button.
                    val element: LayoutWeightElement = m8.z_2.f(1.0f, true, composer, 733328855)
                    val boxPolicy = w.n_2.c(y0.b_2.k, false, composer)
                    composer.Q(-1323940314)
                    val boxHash = composer.P
                    val boxLocals = composer.n()
                    val boxContent = r1.x0_2.h(element)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(boxLocals, composer, setLocalMap)
                    if (composer.O || composer.H() != boxHash) {
                        m8.z_2.w(boxHash, composer, boxHash, setCompoundHash)
                    }
                    m8.z_2.B(composer, boxContent, composer, zero, 2058660585)
                    composer.Q(1360562569)
                    // Placeholder while the query is empty
                    if (query.length == 0) {
                        val placeholderStyle = (composer.k(x7_2.a) as v7_2).l
                        t7_2.b("\u641c\u7d22\u5bb6\u5ead\u3001\u623f\u95f4\u3001\u8bbe\u5907...", null,
                            e5.f_2.s(composer).e, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, placeholderStyle,
                            composer, 0, 0, 65530)
                    }
                    composer.r(false)
                    // The field's text style copies style l with colour c from e5.f_2.s, and the
                    // cursor brush uses colour h.
                    val textStyle = b2.a0_2.a((composer.k(x7_2.a) as v7_2).l, e5.f_2.s(composer).c, 0L, null, null, 0L,
                        0L, null, 16777214)
                    val cursorBrush = e1.l0_2(e5.f_2.s(composer).h)
                    val fieldWidth = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    composer.Q(1360563230)
                    // The focus callback is built only when the slot holds emptySlot, so it stays
                    // tied to the first focusState this slot saw, even if a different state object
                    // is passed later.
                    var focusCallback = composer.H()
                    if (focusCallback === emptySlot) {
                        focusCallback = p8.d_2(focusState, 6)
                        composer.c0(focusCallback)
                    }
                    val onFocusChanged = focusCallback as Function1<Any?, Unit>
                    composer.r(false)
                    // The field fills the box width and reports focus changes through the cached
                    // callback. The query and onQueryChange are passed straight through, so the
                    // text shown is whatever the caller stores.
                    d1_2.d(query, onQueryChange, androidx.compose.ui.focus.a_2.b(fieldWidth, onFocusChanged), false,
                        false, textStyle, null, null, true, 0, 0, null, null, null, cursorBrush, null, composer,
                        100663296, 0, 48856)
                    m8.z_2.C(composer, false, true, false, false)
                    composer.Q(-204344411)
                    // Clear button only when there is text
                    if (query.length > 0) {
                        sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifier, 4f))
                        composer.Q(-1919412942)
                        val queryChangeChanged = composer.h(onQueryChange)
                        var clearAction = composer.H()
                        // The clear action is rebuilt when onQueryChange changes or on first use,
                        // so it always wraps the current callback.
                        if (queryChangeChanged || clearAction === emptySlot) {
                            clearAction = t1.z0_2(1, onQueryChange)
                            composer.c0(clearAction)
                        }
                        val onClear = clearAction as Function0<Unit>
                        composer.r(false)
                        j0.v1.k(onClear, androidx.compose.foundation.layout.c_2.l(modifier, iconSize), false, null, null,
                            v8.k_2.d, composer, 196656, 28)
                    }
                    // Closes the search row after the optional clear button. This pairs with the
                    // groups opened at the start of this branch, and the final r(false) pairs with
                    // Q(693286680).
                    m8.z_2.C(composer, false, false, true, false)
                    composer.r(false)
                }
                Unit
            }
            // Icon button whose action is cached and keyed only on navController. The two states
            // are captured when the action is built, and a change to them alone does not rebuild
            // it.
            25 -> {
                val composer = arg1 as m0.o
                val changed = (arg2 as Number).toInt()
                val navController = first as e4.p_2
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    composer.Q(1380715646)
                    val controllerChanged = composer.h(navController)
                    val firstState = second as m0.v0_2
                    val secondState = third as m0.v0_2
                    var clickAction = composer.H()
                    if (controllerChanged || clickAction === emptySlot) {
                        clickAction = v8.w_2(navController, firstState, secondState, 1)
                        composer.c0(clickAction)
                    }
                    val onClick = clickAction as Function0<Unit>
                    composer.r(false)
                    j0.v1.k(onClick, null, false, null, null, v8.k_2.b, composer, 196608, 30)
                }
                Unit
            }
            // Same structure as branch 25, but the action comes from bf.m_2 with index 27 and the
            // icon is v8.o.b.
            26 -> {
                val composer = arg1 as m0.o
                val changed = (arg2 as Number).toInt()
                val navController = first as e4.p_2
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    composer.Q(1374863252)
                    val controllerChanged = composer.h(navController)
                    val firstState = second as m0.v0_2
                    val secondState = third as m0.v0_2
                    var clickAction = composer.H()
                    if (controllerChanged || clickAction === emptySlot) {
                        clickAction = bf.m_2(navController, firstState, secondState, 27)
                        composer.c0(clickAction)
                    }
                    val onClick = clickAction as Function0<Unit>
                    composer.r(false)
                    j0.v1.k(onClick, null, false, null, null, v8.o.b, composer, 196608, 30)
                }
                Unit
            }
            // Delegates to capabilitySummary, which returns Unit like every other branch.
            27 -> capabilitySummary(arg1, arg2)
            // Forwards a SpecTypeLevelConfig, an a1.e_2 and a callback to bc.e_2.c with
            // m0.p_2.S(385).
            28 -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                bc.e_2.c(first as SpecTypeLevelConfig, second as a1.e_2, third as Function0<Unit>, composer,
                    m0.p_2.S(385))
                Unit
            }
            else -> {
                val composer = arg1 as m0.o
                (arg2 as Number).toInt()
                ud.a_2.d(first as o0.g_2, second as y.s_2, third as r1.a1_2, composer, m0.p_2.S(577))
                Unit
            }
        }
    }
}
