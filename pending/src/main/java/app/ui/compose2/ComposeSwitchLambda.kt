/*
 * Packs many unrelated three-argument callbacks into one object whose invoke picks a branch by
 * kind and casts the captured first and second to whatever that branch needs. Most branches take a
 * modifier or padding value, a composer and an integer flags word, and emit UI: settings menus,
 * status screens, call record rows, an agent list, a text field or tool call details. Kinds 9, 13
 * and 15 instead take a scope, a measurable and constraints and return a measured layout result.
 * Kind 10 applies a typeface span, kind 12 updates zoom and offset states, and kind 2 stores a
 * credential. The kind and its captured values must match that branch's casts, otherwise invoke
 * throws ClassCastException.
 */
package app.ui.compose2

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import app.component.AgentChatNavigator
import app.agent.ScreenCallback
import app.call.settings.CallRecordEntity
import app.call.ui.CardComponent
import app.callagent.SwitchLambda
import app.login.coroutine.CallTextAction
import app.login.coroutine.CallTimelineUi
import app.navigation.NavGraphRoutes
import app.security.DispatchedAction
import app.rn.ReactInstanceHolder
import com.lorlarix.osbot.ui.settings.SettingsScreenLambda
import app.status.StatusUiState
import app.theme.AppColors
import app.theme.AppColorsKt
import app.tools3.ToolRegistry
import app.ui.fields.FieldComposableSingletons
import app.ui.fields.FieldValueChange
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.ToolCall
import com.lorlarix.osbot.tools.ToolPermissionMode
import com.lorlarix.osbot.tools.browser.Credential
import com.lorlarix.osbot.ui.settings.CredentialManagementViewModel
import com.lorlarix.osbot.ui.settings.PermissionModeLabel
import com.lorlarix.osbot.ui.settings.SettingsCardContent
import com.lorlarix.osbot.ui.settings.SettingsIntentLauncher
import com.lorlarix.osbot.ui.settings.SettingsMenuTexts
import com.lorlarix.osbot.ui.settings.SettingsOptionAction
import com.lorlarix.osbot.ui.settings.SettingsScreensKt
import com.lorlarix.osbot.ui.settings.SettingsViewModel
import app.call.ui.e4_2
import app.call.ui.s6_2
import app.call.ui.t7_2
import kotlin.jvm.internal.Lambda

// 多个 Compose lambda 合并为一个类，kind 决定执行哪个分支
class ComposeSwitchLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : Lambda<Any?>(3), (Any?, Any?, Any?) -> Any? {

    /**
     * Builds kind 5, whose branch shows two settings entries and passes these callbacks as their
     * click actions. Both arguments are cast to Lambda, so a function value of any other class
     * fails here with ClassCastException.
     */
    constructor(onVoiceEngineClick: () -> Any?, onLabBetaClick: () -> Any?) :
        this(5, onVoiceEngineClick as Lambda<*>, onLabBetaClick as Lambda<*>)

    /**
     * Builds kind 8. positionProvider feeds a derived target state, and modifierFactory turns the
     * animated value provider into the returned modifier. Only positionProvider is cast to Lambda.
     */
    constructor(positionProvider: () -> Any?, modifierFactory: (Any?) -> Any?) :
        this(8, positionProvider as Lambda<*>, modifierFactory)

    /**
     * Builds kind 15, the measure branch that reports a zero size when the scope's Y check holds
     * and predicate rejects the transition's current value.
     */
    constructor(predicate: (Any?) -> Any?, transition: s.d1_2) :
        this(15, predicate as Lambda<*>, transition)

    /**
     * Renders the body of kind 20. It reads the page from pageState and shows one of two screens
     * inside the padding, each with a click callback that is kept across passes. On page 0 the
     * callback is built only once from pageState. On any other page it is rebuilt whenever h
     * reports callback as changed.
     */
    private fun renderPadded(p1: Any?, p2: Any?, p3: Any?): Any? {
        val paddingValues = p1 as w.p0_2
        val composer = p2 as m0.o
        val flags = (p3 as Number).toInt()
        val callback = first as ScreenCallback
        val pageState = second as m0.z0_2
        // Rendering is skipped only when the adjusted flags masked with 0x5b equal 18 and z
        // returns true. The 0xe bits are filled from f(paddingValues) only when they start as
        // zero. Example: flags 0 with f false becomes 2, and 2 and 0x5b is 2, so the page is
        // drawn. Flags 18 keeps its bits because 18 and 0xe is 2, and 18 and 0x5b is 18, so L runs
        // instead when z is true.
        if (((if ((flags and 0xe) == 0) flags or (if (composer.f(paddingValues)) 4 else 2) else flags) and 0x5b) == 18 && composer.z()) {
            composer.L()
        } else {
            val page = pageState.d()
            val modifier = y0.l_2.a
            val empty = m0.k_2.a
            // Only page 0 gets the first screen; any other value, such as 2 or -1, shows the same
            // screen as page 1.
            if (page == 0) {
                composer.Q(-1217178323)
                val contentModifier = androidx.compose.foundation.layout.b_2.h(modifier, paddingValues)
                composer.Q(-1217178200)
                var onClick = composer.H()
                // The slot's stored lambda is reused on later passes. A new SettingsScreenLambda
                // goes to c0 only while the slot still holds the empty marker, because pageState
                // is not checked for change here.
                if (onClick == empty) {
                    onClick = SettingsScreenLambda(0, pageState)
                    composer.c0(onClick)
                }
                composer.r(false)
                zd.t_2.n(contentModifier, onClick as () -> Any?, composer, 48)
                composer.r(false)
            } else {
                composer.Q(-1217178158)
                val contentModifier = androidx.compose.foundation.layout.b_2.h(modifier, paddingValues)
                composer.Q(-1217178036)
                val changed = composer.h(callback)
                var onClick = composer.H()
                // This lambda captures callback, so a new callback object reported by h also
                // yields a new lambda rather than reusing the old one.
                if (changed || onClick == empty) {
                    onClick = SettingsScreenLambda(1, callback)
                    composer.c0(onClick)
                }
                composer.r(false)
                zd.t_2.m(contentModifier, onClick as () -> Any?, composer, 384)
                composer.r(false)
            }
        }
        return Unit
    }

    /**
     * Dispatches on kind. Each branch casts p1, p2, p3, first and second to the types it needs and
     * returns either Unit or an object it built, so a caller of a given kind must expect that
     * branch's result type.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val modifier = y0.l_2.a
        val empty = m0.k_2.a
        when (kind) {
            19 -> {
                p1 as y0.o
                val composer = p2 as m0.o
                (p3 as Number).toInt()
                composer.Q(-353972293)
                // A null indication falls back to t.b0_2.c, so the branch still builds an instance
                // for the interaction source held in second.
                val indication = first as t.t0_2?
                val instance = (indication ?: t.b0_2.c).a(second as v.k_2, composer)
                composer.Q(1157296644)
                // The node is rebuilt only when f reports the instance as changed or the slot is
                // still empty, so an unchanged instance keeps returning the same node object.
                val changed = composer.f(instance)
                var node = composer.H()
                if (changed || node == empty) {
                    node = t.w0_2(instance)
                    composer.c0(node)
                }
                composer.r(false)
                val result = node as t.w0_2
                composer.r(false)
                // Kind 19 returns the node itself rather than Unit.
                return result
            }

            // Kind 20 is handled by renderPadded, which reads first as a ScreenCallback and second
            // as the page state.
            20 -> return renderPadded(p1, p2, p3)
            17 -> {
                p1 as x.a_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                // The 0x51 mask with result 16 is the skip case: flags 16 skips rendering when z
                // is true, while flags 17 gives 17 and always renders.
                if ((flags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    val record = first as CallRecordEntity
                    // The record's header and body are passed as separate arguments, together with
                    // the tool registry taken from second.
                    CallTimelineUi.RecordItem(record.header, record.body, second as ToolRegistry, composer, 512)
                }
                return Unit
            }

            18 -> {
                p1 as w.v0_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                val navigation = second as NavGraphRoutes
                val record = first as CallRecordEntity
                if ((flags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    composer.Q(1407014676)
                    // The two checks are joined with or rather than ||, so both h and f run on
                    // every pass, even when the first one already reports a change.
                    val changed = composer.h(navigation) or composer.f(record)
                    var onClick = composer.H()
                    if (changed || onClick == empty) {
                        onClick = CallTextAction(navigation, record, 1)
                        composer.c0(onClick)
                    }
                    composer.r(false)
                    CardComponent.RecordCard(record, onClick as () -> Any?, composer, 0)
                }
                return Unit
            }

            15 -> {
                val scope = p1 as r1.j0_2
                // The child is measured before the size decision is made, so measurement happens
                // even when the reported size collapses to zero.
                val placeable = (p2 as r1.g0).t((p3 as n2.a_2).a)
                // Zero is chosen only when scope.Y() is true and predicate, applied to the current
                // value of the transition's c, returns false. In every other case the placeable's
                // k and l are packed into one Long.
                val size = if (scope.Y() && !((first as (Any?) -> Any?).invoke((second as s.d1_2).c.value) as Boolean)) {
                    0L
                } else {
                    u9.a_2.b(placeable.k, placeable.l)
                }
                // The Long is unpacked with the upper 32 bits as width and the lower 32 bits as
                // height. The 0L case therefore reports a 0 by 0 result while still handing the
                // placeable to b1.i_2.
                return scope.x((size shr 32).toInt(), (size and 0xffffffffL).toInt(), emptyMap(), b1.i_2(placeable, 8))
            }

            16 -> {
                val paddingValues = p1 as w.p0_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                // Uses the same skip rule as renderPadded: after the 0xe bits are filled, flags
                // and 0x5b must equal 18 and z must be true.
                if (((if ((flags and 0xe) == 0) flags or (if (composer.f(paddingValues)) 4 else 2) else flags) and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else {
                    // The string in first and the ReactInstanceHolder in second are passed
                    // through, with c_2.c extended by the incoming padding as the modifier.
                    ua.e_2.f(
                        first as String,
                        second as ReactInstanceHolder,
                        androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.layout.c_2.c, paddingValues),
                        composer,
                        518
                    )
                }
                return Unit
            }

            11 -> {
                val paddingValues = p1 as w.p0_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                val navigator = second as AgentChatNavigator
                // agents is a state holding a List. Its value is read each time this branch runs,
                // so the empty layout and the list layout switch as the list changes.
                val agents = first as m0.j2_2<*>
                if (((if ((flags and 0xe) == 0) flags or (if (composer.f(paddingValues)) 4 else 2) else flags) and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else if ((agents.value as List<*>).isEmpty()) {
                    composer.Q(-1390292712)
                    val boxModifier = androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.layout.c_2.c, paddingValues)
                    val center = y0.b_2.o
                    composer.Q(733328855)
                    val measurePolicy = w.n_2.c(center, false, composer)
                    composer.Q(-1323940314)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val nodeConstructor = t1.i_2.b
                    val content = r1.x0_2.h(boxModifier)
                    composer.T()
                    // O decides whether m is called with the node constructor or f0 is called.
                    // Either way, the measure policy and local map are passed to m0.p_2.Q next.
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompositeKeyHash = t1.i_2.f
                    // The composite key hash goes to m8.z_2.w only when O is true or H returns a
                    // different value.
                    if (composer.O || composer.H() != compositeKeyHash) {
                        m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    m8.z_2.x(0, content, m0.t1_2(composer), composer, 2058660585)
                    val emptyText = zd.t_2.I(R.string.agent_list_empty, composer)
                    composer.Q(-2042549896)
                    val colors = composer.k(AppColorsKt.LocalAppColors) as AppColors
                    composer.r(false)
                    // The message uses the theme's secondaryText color and the size from
                    // ua.e_2.D(14); the other style arguments are left as null or zero.
                    t7_2.b(
                        emptyText, null, colors.secondaryText, ua.e_2.D(14), null, null, 0L, null, 0L, 0, false, 0, 0,
                        null, null, composer, 3072, 0, 131058
                    )
                    m8.z_2.C(composer, false, true, false, false)
                    composer.r(false)
                } else {
                    composer.Q(-1390292255)
                    val listModifier = androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.layout.c_2.c, paddingValues)
                    val horizontal = w4.q_2.i(R.dimen.spacing_m, composer)
                    val vertical = w4.q_2.i(R.dimen.spacing_m, composer)
                    // The same spacing_m dimension is used for all four padding sides and for the
                    // gap between items, so changing that dimension changes both.
                    val contentPadding = w.q0_2(horizontal, vertical, horizontal, vertical)
                    val spacing = w4.q_2.i(R.dimen.spacing_m, composer)
                    val arrangement = w.f_2(spacing)
                    composer.Q(-1390291772)
                    // itemsContent captures agents and navigator, so it is rebuilt when either
                    // changes. The value 29 selects the SwitchLambda branch that receives them.
                    val changed = composer.f(agents) or composer.h(navigator)
                    var itemsContent = composer.H()
                    if (changed || itemsContent == empty) {
                        itemsContent = SwitchLambda(29, agents, navigator)
                        composer.c0(itemsContent)
                    }
                    composer.r(false)
                    bg.e_2.H(
                        listModifier, null, contentPadding, arrangement, null, null, false,
                        itemsContent as (Any?) -> Any?, composer, 0, 234
                    )
                    composer.r(false)
                }
                return Unit
            }

            13 -> {
                val scope = p1 as r1.j0_2
                val measurable = p2 as r1.g0
                val constraints = (p3 as n2.a_2).a
                // Extra height is the first inset's b value minus the second's, both for this
                // scope, and never below zero. Example: 40 minus 24 adds 16 to the reported
                // height, while 10 minus 24 gives -14 and adds nothing.
                val difference = (first as w.c1_2).b(scope) - (second as w.c1_2).b(scope)
                val extraHeight = if (difference >= 0) difference else 0
                val placeable = measurable.t(constraints)
                // Width stays the placeable's k; only the reported height grows, by extraHeight.
                return scope.x(placeable.k, placeable.l + extraHeight, emptyMap(), b1.i_2(placeable, 6))
            }

            12 -> {
                // Gesture callback: p1 is a zoom factor and p2 wraps a pan value. p3 must still be
                // a Number, or the Float cast throws.
                val zoom = (p1 as Number).toFloat()
                val pan = (p2 as d1.c_2).a
                (p3 as Number).toFloat()
                val scaleState = first as m0.y0_2
                // The current scale times zoom is passed to e5.f_2.h together with 1.0f and 5.0f,
                // and that result is written back through g.
                scaleState.g(e5.f_2.h(scaleState.d() * zoom, 1.0f, 5.0f))
                val offsetState = second as m0.v0_2<Any?>
                // offsetState is replaced with a new wrapper built from the old offset and pan, so
                // observers see a new value on every call.
                val offset = d1.c_2.g((offsetState.value as d1.c_2).a, pan)
                offsetState.value = d1.c_2(offset)
                return Unit
            }

            10 -> {
                val spanStyle = p1 as b2.u_2
                val start = (p2 as Number).toInt()
                val end = (p3 as Number).toInt()
                val spannable = first as Spannable
                val resolverHolder = second as e0.w0_2
                // Missing style parts take defaults: weight g2.k_2.m, style 0 and synthesis 1. A
                // span style that sets only a family still resolves a typeface.
                val fontFamily = spanStyle.f
                val fontWeight = spanStyle.c ?: g2.k_2.m
                val fontStyle = spanStyle.d?.a ?: 0
                val fontSynthesis = spanStyle.e?.a ?: 1
                val resolver = resolverHolder.l as j2.c_2
                val result = (resolver.o_2 as g2.e_2).b(fontFamily, fontWeight, fontStyle, fontSynthesis)
                val typeface: Typeface
                // A result that is not g2.r_2 is wrapped together with the resolver's previous t
                // and stored back into t before its d is read as the typeface. A g2.r_2 result
                // gives its k directly.
                if (result !is g2.r_2) {
                    val holder = e5.s_2(result, resolver.t)
                    resolver.t = holder
                    typeface = holder.d as Typeface
                } else {
                    typeface = result.k as Typeface
                }
                // Flag 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, so the span covers start up to
                // but not including end, and text inserted at either boundary does not take the
                // typeface.
                spannable.setSpan(e2.b_2(1, typeface), start, end, 33)
                return Unit
            }

            8 -> {
                p1 as y0.o
                val composer = p2 as m0.o
                (p3 as Number).toInt()
                composer.Q(759876635)
                val positionProvider = first as Lambda<*>
                var derived = m8.z_2.i(composer, -1589795249, -492369756)
                // The derived target state is created from positionProvider only while the slot is
                // empty. After that the stored state is reused, so only the first provider seen by
                // this slot is used.
                if (derived == empty) {
                    derived = m0.p_2.B(positionProvider as () -> Any?)
                    composer.c0(derived)
                }
                composer.r(false)
                val targetState = derived as m0.j2_2<*>
                composer.Q(-492369756)
                var animatableSlot = composer.H()
                // The animatable starts at the target state's current value, with e0.v0_2.b and
                // e0.v0_2.c as its other arguments, and is created only once.
                if (animatableSlot == empty) {
                    val initial = (targetState.value as d1.c_2).a
                    animatableSlot = s.c_2(d1.c_2(initial), e0.v0_2.b, d1.c_2(e0.v0_2.c), 8)
                    composer.c0(animatableSlot)
                }
                composer.r(false)
                val animatable = animatableSlot as s.c_2
                // The effect is keyed on Unit, so its key never changes across passes; it runs
                // a5.l_2 with the target state and the animatable.
                m0.p_2.g(Unit, composer, a5.l_2(targetState, animatable, null, 4))
                val animatedState = animatable.c
                composer.r(false)
                val modifierFactory = second as (Any?) -> Any?
                composer.Q(1227294510)
                val changed = composer.f(animatedState)
                var valueProvider = composer.H()
                // The provider wrapping animatedState is rebuilt only when f reports that state as
                // changed, so modifierFactory gets the same provider object on ordinary passes.
                if (changed || valueProvider == empty) {
                    valueProvider = e0.t0_2(animatedState, 0)
                    composer.c0(valueProvider)
                }
                composer.r(false)
                // modifierFactory's return value is cast to y0.o and returned, so it must produce
                // that type.
                val result = modifierFactory.invoke(valueProvider as () -> Any?) as y0.o
                composer.r(false)
                return result
            }

            9 -> {
                val scope = p1 as r1.j0_2
                val measurable = p2 as r1.g0
                val constraints = (p3 as n2.a_2).a
                // The width comes from the first state's d value combined with the constraints by
                // lf.l_2.n, and it is passed as both of the first two arguments. The height
                // argument comes from the second state through lf.l_2.m, with 0 between them.
                val width = lf.l_2.n((first as m0.z0_2).d(), constraints)
                val placeable = measurable.t(
                    n2.a_2.a(width, width, 0, lf.l_2.m((second as m0.z0_2).d(), constraints), 4, constraints)
                )
                return scope.x(placeable.k, placeable.l, emptyMap(), b1.i_2(placeable, 4))
            }

            1 -> {
                val paddingValues = p1 as w.p0_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                // Here the f test is written inverted (2 when false, 4 when true), but it sets the
                // same bits as the other padded branches.
                if (((if ((flags and 0xe) == 0) flags or (if (!composer.f(paddingValues)) 2 else 4) else flags) and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else {
                    val contentModifier = androidx.compose.foundation.layout.b_2.k(
                        androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.layout.c_2.c, paddingValues),
                        16f, 0.0f, 2
                    )
                    val alignment = y0.b_2.x
                    val uiState = first as m0.j2_2<*>
                    val context = second as Context
                    composer.Q(-483455358)
                    val measurePolicy = w.r_2.a(w.i_2.c, alignment, composer)
                    composer.Q(-1323940314)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val nodeConstructor = t1.i_2.b
                    val content = r1.x0_2.h(contentModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompositeKeyHash = t1.i_2.f
                    if (composer.O || composer.H() != compositeKeyHash) {
                        m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    m8.z_2.x(0, content, m0.t1_2(composer), composer, 2058660585)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, 40f))
                    // isActive picks the screen. The active screen shows title and detail with a
                    // launcher built with 0; the inactive screen shows only a launcher built with
                    // 1. Both launchers use the context from second.
                    if ((uiState.value as StatusUiState).isActive) {
                        composer.Q(-868235916)
                        SettingsScreensKt.StatusEnabledContent(
                            (uiState.value as StatusUiState).title,
                            (uiState.value as StatusUiState).detail,
                            SettingsIntentLauncher(
                                context,
                                0
                            ),
                            composer,
                            0
                        )
                        composer.r(false)
                    } else {
                        composer.Q(-868235339)
                        SettingsScreensKt.StatusDisabledContent(
                            SettingsIntentLauncher(
                                context,
                                1
                            ),
                            composer,
                            0
                        )
                        composer.r(false)
                    }
                    m8.z_2.C(composer, false, true, false, false)
                }
                return Unit
            }

            7 -> {
                p1 as w.s_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                if ((flags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    val onModeSelected = first as (Any?) -> Any?
                    val menuExpanded = second as m0.v0_2<Any?>
                    // One menu item is emitted per ToolPermissionMode entry, in entry order. Each
                    // click action captures the callback, the mode and menuExpanded, and is
                    // rebuilt when h sees a new callback or f a new mode.
                    for (mode in ToolPermissionMode.entries) {
                        val label = u0.f_2.b(composer, 180622426, PermissionModeLabel(mode, 1))
                        composer.Q(-596739507)
                        val changed = composer.h(onModeSelected) or composer.f(mode)
                        var onClick = composer.H()
                        if (changed || onClick == empty) {
                            // This branch passes 7 to DispatchedAction and index 1 to
                            // PermissionModeLabel. Kind 6 passes 6 and index 0, with a
                            // SwitchLambda as its callback.
                            onClick = DispatchedAction(onModeSelected, mode, menuExpanded, 7)
                            composer.c0(onClick)
                        }
                        composer.r(false)
                        j0.v1.f(label, onClick as () -> Any?, null, false, null, null, null, composer, 6)
                    }
                }
                return Unit
            }

            6 -> {
                p1 as w.s_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                if ((flags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // first must be a SwitchLambda in this branch, not just any function, or the
                    // cast fails.
                    val onModeSelected = first as SwitchLambda
                    val menuExpanded = second as m0.v0_2<Any?>
                    for (mode in ToolPermissionMode.entries) {
                        val label = u0.f_2.b(composer, -1632616186, PermissionModeLabel(mode, 0))
                        composer.Q(767119554)
                        val changed = composer.h(onModeSelected) or composer.f(mode)
                        var onClick = composer.H()
                        if (changed || onClick == empty) {
                            onClick = DispatchedAction(onModeSelected, mode, menuExpanded, 6)
                            composer.c0(onClick)
                        }
                        composer.r(false)
                        j0.v1.f(label, onClick as () -> Any?, null, false, null, null, null, composer, 6)
                    }
                }
                return Unit
            }

            5 -> {
                p1 as w.s_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                if ((flags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // Entries are emitted in a fixed order, voice engine above lab, each with its
                    // string resolved through zd.t_2.I.
                    SettingsScreensKt.SettingsEntry(
                        zd.t_2.I(R.string.settings_voice_engine, composer),
                        first as () -> Any?,
                        composer,
                        0
                    )
                    SettingsScreensKt.SettingsEntry(
                        zd.t_2.I(R.string.settings_lab_beta, composer),
                        second as () -> Any?,
                        composer,
                        0
                    )
                }
                return Unit
            }

            4 -> {
                p1 as w.s_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                val menuExpanded = second as m0.v0_2<Any?>
                val model = first as SettingsViewModel
                if ((flags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // The two options share the model and menuExpanded. They differ only in their
                    // text and in the index, 0 or 1, given to SettingsOptionAction.
                    j0.v1.f(
                        SettingsMenuTexts.firstOption, SettingsOptionAction(model, menuExpanded, 0),
                        null, false, null, null, null, composer, 6
                    )
                    j0.v1.f(
                        SettingsMenuTexts.secondOption, SettingsOptionAction(model, menuExpanded, 1),
                        null, false, null, null, null, composer, 6
                    )
                }
                return Unit
            }

            3 -> {
                val paddingValues = p1 as w.p0_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                // Uses the same inverted f test and skip rule as kind 1.
                if (((if ((flags and 0xe) == 0) flags or (if (!composer.f(paddingValues)) 2 else 4) else flags) and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else {
                    val contentModifier = androidx.compose.foundation.layout.b_2.k(
                        androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.layout.c_2.c, paddingValues),
                        w4.q_2.i(R.dimen.spacing_m, composer), 0.0f, 2
                    )
                    val primaryCallback = first as ScreenCallback
                    val secondaryCallback = second as ScreenCallback
                    composer.Q(-483455358)
                    val measurePolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val nodeConstructor = t1.i_2.b
                    val content = r1.x0_2.h(contentModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompositeKeyHash = t1.i_2.f
                    if (composer.O || composer.H() != compositeKeyHash) {
                        m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    m8.z_2.x(0, content, m0.t1_2(composer), composer, 2058660585)
                    d6.b_2.z(R.dimen.spacing_m, composer, modifier, composer)
                    // The shape is built from corner_l twice, once for the surface shape and once
                    // for the vf.g_2.q modifier, so both use the same dimension.
                    val shape = b0.e_2.a(w4.q_2.i(R.dimen.corner_l, composer))
                    composer.Q(-2042549896)
                    val colors = composer.k(AppColorsKt.LocalAppColors) as AppColors
                    composer.r(false)
                    val background = colors.cardBackground
                    // The card body is SettingsCardContent with kind 3 and both ScreenCallbacks,
                    // wrapped through u0.f_2.b.
                    s6_2.a(
                        vf.g_2.q(
                            androidx.compose.foundation.layout.c_2.e(modifier, 1.0f),
                            b0.e_2.a(w4.q_2.i(R.dimen.corner_l, composer))
                        ),
                        shape, background, 0L, 0.0f, 0.0f, null,
                        u0.f_2.b(composer, -1128047247, SettingsCardContent(3, primaryCallback, secondaryCallback)),
                        composer, 12582912, 120
                    )
                    m8.z_2.C(composer, false, true, false, false)
                }
                return Unit
            }

            2 -> {
                // Takes domain, username and password strings. Any argument that is not a String
                // throws at its cast before anything is saved.
                val domain = p1 as String
                val username = p2 as String
                val password = p3 as String
                val model = first as CredentialManagementViewModel
                model.credentialStore.saveCredential(domain, Credential(username, password))
                model.reloadCredentials()
                (second as m0.v0_2<Any?>).value = null
                return Unit
            }

            0 -> {
                p1 as y0.o
                val composer = p2 as m0.o
                (p3 as Number).toInt()
                val interactionSource = second as v.k_2
                composer.Q(-102778667)
                composer.Q(773894976)
                composer.Q(-492369756)
                val remembered = composer.H()
                // The holder is created from m0.p_2.y only when the slot is empty and reused
                // otherwise. Its k is the coroutine scope handed to the press gesture block.
                val scopeHolder = if (remembered == empty) m8.z_2.s(m0.p_2.y(composer), composer) else remembered
                composer.r(false)
                val coroutineScope = (scopeHolder as m0.w_2).k
                var pressSlot = a7.b_2.e(-492369756, composer, false)
                // The press state starts as null and is shared by the dispose effect and the press
                // gesture block, so both work on the same value.
                if (pressSlot == empty) {
                    pressSlot = m0.p_2.I(null, m0.q0_2.o)
                    composer.c0(pressSlot)
                }
                composer.r(false)
                val pressedInteraction = pressSlot as m0.v0_2<Any?>
                // The gesture block receives onTapState, built from first by m0.p_2.M, rather than
                // the TapHandler object itself.
                val onTapState = m0.p_2.M(first as TapHandler, composer)
                composer.Q(922652220)
                val changed = composer.f(pressedInteraction) or composer.f(interactionSource)
                var disposeEffect = composer.H()
                // The effect lambda, SwitchLambda 7 over the press state and the interaction
                // source, is rebuilt when either changes. It is then registered through m0.p_2.e
                // with interactionSource.
                if (changed || disposeEffect == empty) {
                    disposeEffect = SwitchLambda(7, pressedInteraction, interactionSource)
                    composer.c0(disposeEffect)
                }
                composer.r(false)
                m0.p_2.e(interactionSource, disposeEffect as (Any?) -> Any?, composer)
                // The returned modifier is modifier extended by o1.a0_2.a with the interaction
                // source and a PressGestureBlock that shares the scope, the press state, the
                // source and onTapState.
                val result = o1.a0_2.a(
                    modifier,
                    interactionSource,
                    PressGestureBlock(coroutineScope, pressedInteraction, interactionSource, onTapState, null, 1)
                )
                composer.r(false)
                return result
            }

            14 -> {
                p1 as r.o
                val composer = p2 as m0.o
                (p3 as Number).toInt()
                val call = first as ToolCall
                val onResultClick = second as (Any?) -> Any?
                composer.Q(-483455358)
                val measurePolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                composer.Q(-1323940314)
                val compositeKeyHash = composer.P
                val localMap = composer.n()
                val nodeConstructor = t1.i_2.b
                val content = r1.x0_2.h(modifier)
                composer.T()
                if (composer.O) {
                    composer.m(nodeConstructor)
                } else {
                    composer.f0()
                }
                m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                m0.p_2.Q(localMap, composer, t1.i_2.d)
                val setCompositeKeyHash = t1.i_2.f
                if (composer.O || composer.H() != compositeKeyHash) {
                    m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                }
                m8.z_2.x(0, content, m0.t1_2(composer), composer, 2058660585)
                d6.b_2.z(R.dimen.spacing_m, composer, modifier, composer)
                j0.v1.j(null, 0.5f, e5.f_2.s(composer).x, composer, 48, 1)
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, w4.q_2.i(R.dimen.spacing_m, composer)))
                val labelStyle = b2.a0_2(0L, ua.e_2.D(13), g2.k_2(330), null, 0L, 0L, 16777209)
                t7_2.b(
                    "\u53c2\u6570", null, e5.f_2.s(composer).v, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    labelStyle, composer, 6, 1572864, 65530
                )
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, w4.q_2.i(R.dimen.spacing_xs, composer)))
                // Arguments are shown through toString, so the text is whatever that object
                // prints. The same codeStyle is reused for every value below.
                val arguments = call.arguments.toString()
                val codeStyle = m8.k2_2.c
                t7_2.b(
                    arguments, null, e5.f_2.s(composer).w, 0L, null, null, 0L, null, 0L, 2, false, 10, 0, null,
                    codeStyle, composer, 0, 1575984, 55290
                )
                composer.Q(-1835234451)
                val result = call.result
                // The result section appears only for a non-null, non-blank result. Its text goes
                // to m8.b1_2.c together with onResultClick from second.
                if (!result.isNullOrBlank()) {
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, w4.q_2.i(R.dimen.spacing_s, composer)))
                    t7_2.b(
                        "\u7ed3\u679c", null, e5.f_2.s(composer).v, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        codeStyle, composer, 6, 1572864, 65530
                    )
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, w4.q_2.i(R.dimen.spacing_xs, composer)))
                    m8.b1_2.c(result, null, codeStyle, null, e5.f_2.s(composer).w, onResultClick, composer, 384, 10)
                }
                composer.r(false)
                val durationMs = call.durationMs
                composer.Q(1214151785)
                // A null durationMs skips the whole timing section; any other value is converted
                // with toLong first.
                if (durationMs != null) {
                    val millis = durationMs.toLong()
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifier, w4.q_2.i(R.dimen.spacing_s, composer)))
                    t7_2.b(
                        "\u8017\u65f6", null, e5.f_2.s(composer).v, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        codeStyle, composer, 6, 1572864, 65530
                    )
                    d6.b_2.z(R.dimen.spacing_xs, composer, modifier, composer)
                    // Examples: 500 gives "500ms", and 1500 gives "1.5s" with the default locale's
                    // decimal mark. 59999 gives "60.0s" because format rounds. 125000 gives "2m
                    // 5s", since 125000 / 60000 is 2 and the 5000 left over is 5 seconds.
                    val durationText = if (millis < 1000L) {
                        "${millis}ms"
                    } else if (millis < 60000L) {
                        "%.1f".format(millis / 1000.0) + "s"
                    } else {
                        val minute = 60000L
                        "${millis / minute}m ${millis % minute / 1000}s"
                    }
                    t7_2.b(
                        durationText, null, e5.f_2.s(composer).w, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        codeStyle, composer, 0, 1572864, 65530
                    )
                }
                m8.z_2.C(composer, false, false, true, false)
                composer.r(false)
                return Unit
            }

            else -> {
                // Every kind not matched above lands here, so any other kind value renders this
                // text field, provided first and second pass the casts below.
                p1 as w.s_2
                val composer = p2 as m0.o
                val flags = (p3 as Number).toInt()
                if ((flags and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    val columnModifier = androidx.compose.foundation.layout.b_2.j(
                        androidx.compose.foundation.layout.c_2.e(modifier, 1.0f), 16f, 12f
                    )
                    val textState = first as m0.v0_2<Any?>
                    val coroutineScope = second as ie.e_2
                    composer.Q(-483455358)
                    val measurePolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val nodeConstructor = t1.i_2.b
                    val content = r1.x0_2.h(columnModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompositeKeyHash = t1.i_2.f
                    if (composer.O || composer.H() != compositeKeyHash) {
                        m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    m8.z_2.x(0, content, m0.t1_2(composer), composer, 2058660585)
                    // The field shows the current String in textState. Edits go through
                    // FieldValueChange, which receives the coroutine scope from second and the
                    // same state.
                    val value = textState.value as String
                    val options = FieldOptions(3, 27)
                    val fieldModifier = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
                    val shape = b0.e_2.a(8f)
                    e4_2.a(
                        value, FieldValueChange(coroutineScope, textState, 0), fieldModifier, false, false, null,
                        FieldComposableSingletons.label, null, null, FieldComposableSingletons.trailingIcon,
                        null, options, null, true, 0, 0, null, shape, null, composer, 1573248, 12779904, 6123448
                    )
                    m8.z_2.C(composer, false, true, false, false)
                }
                return Unit
            }
        }
    }
}
