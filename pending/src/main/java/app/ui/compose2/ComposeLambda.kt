/*
 * Runs one of fifteen three-argument bodies chosen by kind, each built from the captured value and
 * some of p1, p2 and p3. Kinds 0 and 10 take a measure scope, a measurable and constraints and
 * return the result of measureScope.x; every other kind casts p2 to m0.o and drives it. In kinds
 * 1, 5, 6, 13 and else, a value read from the composer with H is reused while the f checks on its
 * inputs report no change, and is rebuilt and stored with c0 when a check reports one or the slot
 * is identical to `empty`. Kind 1 feeds kind 0: it keeps one c0.e2_2, updates its fields in place
 * and hands it to a new kind-0 instance whose measure body reads its f field.
 */
package app.ui.compose2

import android.content.Context
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.settings.SettingsIntentLauncher
import com.lorlarix.osbot.ui.settings.osApiActivationRow
import app.call.ui.p2
import app.call.ui.t7_2
import app.call.ui.u6_2
import app.call.ui.v6_2
import kotlin.jvm.internal.Lambda
import java.util.ArrayList

/**
 * Several three-argument lambdas merged into one class. [kind] selects the body
 * and [captured] holds the value that body captured.
 */
class ComposeLambda(
    val kind: Int,
    val captured: Any,
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Creates a kind-3 instance, so invoke later casts this same object to Function0<Unit> and
     * passes it as the row action. The cast to Lambda throws ClassCastException for any Function0
     * that is not a Lambda subclass.
     */
    constructor(onClick: Function0<*>) : this(3, onClick as Lambda<*>)

    /**
     * Needed for the unchecked casts of captured to Function0<Unit> and of composer slots to
     * Function1<Any?, Unit>, which generics cannot check at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // These locals are read once before dispatch so every branch shares them; `empty` is only
        // compared by identity (===) against slot values.
        val currentKind = kind
        // Passed as the third argument of measureScope.x in kinds 0 and 10.
        val emptyMap = emptyMap<Any?, Int>()
        val rectangleShape: pa.t_2 = e1.e0_2.a
        val empty: m0.q0_2 = m0.k_2.a
        val modifier: y0.l_2 = y0.l_2.a
        val unit = Unit
        val value = captured
        // Any kind outside 0 to 13, negative values included, falls to the else body, which throws
        // ClassCastException unless captured is a w.c1_2.
        return when (currentKind) {
            // Measures the content with at least the text field's minimum size
            0 -> {
                val measureScope = p1 as r1.j0_2
                val measurable = p2 as r1.g0
                val constraints = (p3 as n2.a_2).a
                androidx.compose.foundation.layout.c_2.b(modifier, 0.0f, 0.0f, 3)
                // f packs two Ints into one Long, high half first. Example: f = 0x0000006400000032
                // gives 100 from the shift by 32 and 50 from the low mask.
                val minSize = (value as c0.e2_2).f
                // The high half goes into the first e5.f_2.i call with j and h of the constraints,
                // the low half into the second with i and g; n2.a_2.a then combines both results
                // with the original constraints before measuring.
                val placeable = measurable.t(
                    n2.a_2.a(
                        e5.f_2.i((minSize shr 32).toInt(), n2.a_2.j(constraints), n2.a_2.h(constraints)), 0,
                        e5.f_2.i((minSize and 0xffffffffL).toInt(), n2.a_2.i(constraints), n2.a_2.g(constraints)), 0, 10,
                        constraints
                    )
                )
                // The returned value is this body's result; the placement argument wraps the same
                // placeable that was just measured.
                measureScope.x(placeable.k, placeable.l, emptyMap, b1.i_2(placeable, 1))
            }

            // Text field minimum-size modifier, recomputed when style, density or font change
            1 -> {
                val composer = p2 as m0.o
                composer.Q(1582736677)
                // Each cast throws ClassCastException if the value read for that key has a
                // different type.
                val density = composer.k(u1.h1_2.e) as n2.b_2
                val fontFamilyResolver = composer.k(u1.h1_2.h) as g2.d_2
                val layoutDirection = composer.k(u1.h1_2.k) as n2.l_2
                val style = value as b2.a0_2
                composer.Q(511388516)
                // The non-short-circuit `or` makes both f calls run every time, even when the
                // first already reports a change.
                val styleChanged = composer.f(style) or composer.f(layoutDirection)
                var resolvedStyleSlot = composer.H()
                // Recomputes on a reported change or when the slot still holds the `empty` marker,
                // which is what H yields before anything has been stored.
                if (styleChanged || resolvedStyleSlot === empty) {
                    resolvedStyleSlot = bg.e_2.l0(style, layoutDirection)
                    composer.c0(resolvedStyleSlot)
                }
                composer.r(false)
                val resolvedStyle = resolvedStyleSlot as b2.a0_2
                composer.Q(511388516)
                // Depends on the resolved style from the block above, so the two blocks must stay
                // in this order.
                val typefaceChanged = composer.f(fontFamilyResolver) or composer.f(resolvedStyle)
                var typefaceSlot = composer.H()
                if (typefaceChanged || typefaceSlot === empty) {
                    val spanStyle = resolvedStyle.a
                    val fontFamily = spanStyle.f
                    val weight = spanStyle.c
                    // Missing span values fall back to defaults. Example: a span with null weight,
                    // style and synthesis passes g2.k_2.m, 0 and 1 to the resolver.
                    val fontWeight = if (weight == null) g2.k_2.m else weight
                    val fontStyle = spanStyle.d
                    val fontStyleValue = if (fontStyle != null) fontStyle.a else 0
                    val fontSynthesis = spanStyle.e
                    val fontSynthesisValue = if (fontSynthesis != null) fontSynthesis.a else 1
                    // Throws ClassCastException if the resolver read at the top is not a g2.e_2;
                    // the result is then cast to m0.j2_2.
                    typefaceSlot = (fontFamilyResolver as g2.e_2).b(fontFamily, fontWeight, fontStyleValue, fontSynthesisValue)
                    composer.c0(typefaceSlot)
                }
                composer.r(false)
                val typefaceState = typefaceSlot as m0.j2_2
                composer.Q(-492369756)
                var sizeSlot = composer.H()
                // Unlike the two blocks above, this one does not check f, so the c0.e2_2 is
                // created only once; later changes are handled by mutating it below.
                if (sizeSlot === empty) {
                    val typeface = typefaceState.value
                    val newSize = c0.e2_2()
                    sizeSlot = newSize
                    newSize.a = layoutDirection
                    newSize.b = density
                    newSize.c = fontFamilyResolver
                    newSize.d = style
                    newSize.e = typeface
                    newSize.f = c0.p1_2.b(style, density, fontFamilyResolver)
                    composer.c0(sizeSlot)
                }
                composer.r(false)
                val size = sizeSlot as c0.e2_2
                val typeface = typefaceState.value
                // layoutDirection is compared by identity, the other four by equals. Example: if
                // only density differs, all five fields are reassigned and f is recomputed, while
                // the object itself stays the same.
                if (layoutDirection !== size.a || density != size.b || fontFamilyResolver != size.c ||
                    resolvedStyle != size.d || typeface != size.e
                ) {
                    size.a = layoutDirection
                    size.b = density
                    size.c = fontFamilyResolver
                    size.d = resolvedStyle
                    size.e = typeface
                    size.f = c0.p1_2.b(resolvedStyle, density, fontFamilyResolver)
                }
                // Builds a new kind-0 instance on every call, but it captures the same c0.e2_2, so
                // the measure body in kind 0 reads the f value last written here.
                val result = androidx.compose.ui.layout.a_2.b(modifier, ComposeLambda(0, size))
                composer.r(false)
                result
            }

            // Settings card: my account row
            2 -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                // The body is skipped through L only when p3 masked with 0x51 equals 16 and z
                // returns true; any other combination runs the row.
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // Throws ClassCastException if captured is not a q8.g_2.
                    osApiActivationRow(zd.t_2.I(R.string.settings_my_account, composer), value as q8.g_2, composer, 0)
                }
                unit
            }

            // Settings card: version info row
            3 -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // The captured value becomes the row action directly, matching the kind-3
                    // instances built by the secondary constructor.
                    osApiActivationRow(
                        zd.t_2.I(R.string.about_osbot_version_info, composer),
                        value as Function0<Unit>, composer, 0
                    )
                }
                unit
            }

            // Settings card: feedback report row
            4 -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    val title = zd.t_2.I(R.string.settings_feedback_report, composer)
                    val context = value as Context
                    // A new SettingsIntentLauncher is created from the captured Context each time
                    // this branch runs.
                    osApiActivationRow(title, SettingsIntentLauncher(context, 2), composer, 0)
                }
                unit
            }

            // Magnifier modifier that tracks its measured size
            5 -> {
                // Kinds 5 and 6 differ only in their Q keys, the captured type (e0.a1_2 versus
                // e0.o1_2), the first argument to b1.b_2 (14 versus 15) and the last argument to
                // e0.e1_2 (1 versus 3).
                val target = p1 as y0.o
                val composer = p2 as m0.o
                composer.Q(-1914520728)
                val density = composer.k(u1.h1_2.e) as n2.b_2
                composer.Q(-492369756)
                var sizeStateSlot = composer.H()
                if (sizeStateSlot === empty) {
                    // Created once with n2.k_2(0L); later calls read the same instance back from
                    // the slot.
                    sizeStateSlot = m0.p_2.I(n2.k_2(0L), m0.q0_2.o)
                    composer.c0(sizeStateSlot)
                }
                composer.r(false)
                val sizeState = sizeStateSlot as m0.v0_2
                val state = value as e0.a1_2
                val sourceCenter = b1.b_2(14, state, sizeState)
                composer.Q(714923067)
                // Both f checks run every time because `or` does not short-circuit.
                val changed = composer.f(sizeState) or composer.f(density)
                var onSizeChangedSlot = composer.H()
                if (changed || onSizeChangedSlot === empty) {
                    // Rebuilt when either the size state or the density is reported as changed, so
                    // the callback holds the current density.
                    onSizeChangedSlot = e0.e1_2(density, sizeState, 1)
                    composer.c0(onSizeChangedSlot)
                }
                val onSizeChanged = onSizeChangedSlot as Function1<Any?, Unit>
                composer.r(false)
                e0.v0_2.a
                // p1 is the modifier being extended; the result is this body's return value.
                val result = y0.a_2.b(target, c0.x1_2(sourceCenter, onSizeChanged))
                composer.r(false)
                result
            }

            // Magnifier modifier that tracks its measured size
            6 -> {
                val target = p1 as y0.o
                val composer = p2 as m0.o
                composer.Q(1980580247)
                val density = composer.k(u1.h1_2.e) as n2.b_2
                composer.Q(-492369756)
                var sizeStateSlot = composer.H()
                if (sizeStateSlot === empty) {
                    sizeStateSlot = m0.p_2.I(n2.k_2(0L), m0.q0_2.o)
                    composer.c0(sizeStateSlot)
                }
                composer.r(false)
                val sizeState = sizeStateSlot as m0.v0_2
                val state = value as e0.o1_2
                val sourceCenter = b1.b_2(15, state, sizeState)
                composer.Q(-233457119)
                val changed = composer.f(sizeState) or composer.f(density)
                var onSizeChangedSlot = composer.H()
                if (changed || onSizeChangedSlot === empty) {
                    onSizeChangedSlot = e0.e1_2(density, sizeState, 3)
                    composer.c0(onSizeChangedSlot)
                }
                val onSizeChanged = onSizeChangedSlot as Function1<Any?, Unit>
                composer.r(false)
                e0.v0_2.a
                val result = y0.a_2.b(target, c0.x1_2(sourceCenter, onSizeChanged))
                composer.r(false)
                result
            }

            // Card row with an icon and a label
            7 -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                // Same skip rule as kind 2: L when the masked p3 equals 16 and z returns true.
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(
                        modifier, w4.q_2.i(R.dimen.spacing_l, composer),
                        w4.q_2.i(R.dimen.spacing_m, composer)
                    )
                    val verticalAlignment = y0.b_2.u
                    val item = value as l8.l0_2
                    composer.Q(693286680)
                    val measurePolicy = w.u0_2.a(w.i_2.a, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val nodeFactory = t1.i_2.b
                    val content = r1.x0_2.h(rowModifier)
                    composer.T()
                    // O selects between m with the node factory and f0; the calls that follow run
                    // on either path.
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompositeKeyHash = t1.i_2.f
                    // m8.z_2.w runs when O is true or when H differs from the hash read at the
                    // start of the row.
                    if (composer.O || composer.H() != compositeKeyHash) {
                        m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    m8.z_2.x(0, content, m0.t1_2(composer), composer, 2058660585)
                    // item.b is used both as the image description and, below, as the label text.
                    val painter = vf.g_2.K(item.a, composer)
                    val description = item.b
                    val iconModifier = vf.g_2.q(
                        androidx.compose.foundation.layout.c_2.l(modifier, w4.q_2.i(R.dimen.icon_ml, composer)),
                        b0.e_2.a(w4.q_2.i(R.dimen.chat_input_corner, composer))
                    )
                    val borderWidth = w4.q_2.i(R.dimen.border_thin, composer)
                    composer.Q(-2042549896)
                    val localColors: m0.k2_2 = x8.c_2.c
                    // Colors are read from localColors twice, each read inside its own Q and
                    // r(false) pair.
                    val colors = composer.k(localColors) as x8.a_2
                    composer.r(false)
                    zd.t_2.d(
                        painter, description,
                        ua.e_2.u(iconModifier, borderWidth, colors.g, b0.e_2.a(w4.q_2.i(R.dimen.chat_input_corner, composer))),
                        null, null, 0.0f, null, composer, 8, 120
                    )
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifier, w4.q_2.i(R.dimen.spacing_s, composer)))
                    val label = item.b
                    val fontSize = ua.e_2.G(w4.q_2.i(R.dimen.text_l, composer), 4294967296L)
                    val fontWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val textColors = composer.k(localColors) as x8.a_2
                    composer.r(false)
                    t7_2.b(
                        label, null, textColors.d, fontSize, fontWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                        composer, 196608, 0, 131026
                    )
                    m8.z_2.C(composer, false, true, false, false)
                }
                unit
            }

            // List item showing the captured text at full width
            8 -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    val text = (value as o8.d_2).d
                    // Throws NullPointerException when the captured item's d is null, and
                    // ClassCastException when captured is not an o8.d_2.
                    m8.t_2.a(text!!, androidx.compose.foundation.layout.c_2.e(modifier, 1.0f), composer, 48)
                }
                unit
            }

            // Round scroll-to-bottom button
            9 -> {
                // Unlike kinds 2 to 4, 7, 8 and 12, this body reads no p3 and has no skip path, so
                // it runs in full on every call.
                val composer = p2 as m0.o
                val sizedModifier = androidx.compose.foundation.layout.c_2.l(modifier, 40f)
                val circleShape: b0.d_2 = b0.e_2.a
                val clippedModifier = vf.g_2.q(sizedModifier, circleShape)
                composer.Q(-2042549896)
                val localColors: m0.k2_2 = x8.c_2.c
                val backgroundColors = composer.k(localColors) as x8.a_2
                composer.r(false)
                // The background color is built from 0.85f and the theme's r color and drawn with
                // the rectangle shape; the circle clip above sets the visible outline.
                val backgroundModifier = androidx.compose.foundation.a_2.b(
                    clippedModifier, e1.t_2.b(0.85f, backgroundColors.r), rectangleShape
                )
                composer.Q(-2042549896)
                val borderColors = composer.k(localColors) as x8.a_2
                composer.r(false)
                val borderedModifier = ua.e_2.u(backgroundModifier, 0.5f, borderColors.g, circleShape)
                // The captured value becomes the click action; a captured value that is not a
                // Function0 throws ClassCastException here.
                val clickableModifier = androidx.compose.foundation.a_2.e(7, value as Function0<Unit>, borderedModifier, false)
                val contentAlignment: y0.g_2 = y0.b_2.o
                composer.Q(733328855)
                val measurePolicy = w.n_2.c(contentAlignment, false, composer)
                composer.Q(-1323940314)
                val compositeKeyHash = composer.P
                val localMap = composer.n()
                val nodeFactory = t1.i_2.b
                val content = r1.x0_2.h(clickableModifier)
                composer.T()
                if (composer.O) {
                    composer.m(nodeFactory)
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
                // The arrow icon is built once and cached
                var arrowIcon = w4.q_2.c
                // The icon is built only while the static field is null; after the first build
                // every later call reuses the stored instance.
                if (arrowIcon == null) {
                    // The name string and the four 24.0f sizes are passed straight to the builder;
                    // fill comes from e1.t_2.b.
                    val builder = i1.e_2("Filled.KeyboardArrowDown", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    i1.i0_2.a
                    val fill = e1.l0_2(e1.t_2.b)
                    val path = ArrayList<Any>(32)
                    path.add(i1.o(7.41f, 8.59f))
                    path.add(i1.n_2(12.0f, 13.17f))
                    path.add(i1.v_2(4.59f, -4.58f))
                    path.add(i1.n_2(18.0f, 10.0f))
                    path.add(i1.v_2(-6.0f, 6.0f))
                    path.add(i1.v_2(-6.0f, -6.0f))
                    path.add(i1.v_2(1.41f, -1.41f))
                    path.add(i1.k_2.c)
                    // The cast to List<Nothing> only satisfies the generic parameter; the list
                    // holds the eight path entries added above.
                    i1.e_2.a(builder, path as List<Nothing>, fill)
                    arrowIcon = builder.b()
                    w4.q_2.c = arrowIcon
                }
                val contentDescription = zd.t_2.I(R.string.scroll_to_bottom, composer)
                composer.Q(-2042549896)
                val iconColors = composer.k(localColors) as x8.a_2
                composer.r(false)
                val tint = iconColors.f
                // The icon is drawn at 24f inside the 40f circle and tinted with the theme's f
                // color.
                p2.b(arrowIcon, contentDescription, androidx.compose.foundation.layout.c_2.l(modifier, 24f), tint, composer, 384, 0)
                m8.z_2.C(composer, false, true, false, false)
                unit
            }

            // Measures the content and places it through the captured transition
            10 -> {
                val measureScope = p1 as r1.j0_2
                // Measures with the incoming constraints unchanged, unlike kind 0, which builds
                // new constraints from the captured minimum size.
                val placeable = (p2 as r1.g0).t((p3 as n2.a_2).a)
                val width = placeable.k
                val height = placeable.l
                val transition = value as r.r_2
                measureScope.x(width, height, emptyMap, l8.v_2(10, placeable, transition))
            }

            // Applies the materialized modifier to the node being composed
            11 -> {
                // p1 carries its own composer in field a, separate from the composer passed as p2.
                val nodeComposer = (p1 as m0.t1_2).a
                val composer = p2 as m0.o
                // The hash is read from p2's composer but compared against H on the composer taken
                // from p1, so both composers take part in this step.
                val compositeKeyHash = composer.P
                val materialized = y0.a_2.c(composer, value as y0.o)
                nodeComposer.Q(509942095)
                m0.p_2.Q(materialized, nodeComposer, t1.i_2.c)
                val setCompositeKeyHash = t1.i_2.f
                if (nodeComposer.O || nodeComposer.H() != compositeKeyHash) {
                    m8.z_2.w(compositeKeyHash, nodeComposer, compositeKeyHash, setCompositeKeyHash)
                }
                nodeComposer.r(false)
                unit
            }

            // Swipe-to-dismiss background with a trailing icon
            12 -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // The target color is x8.d_2.k only when the captured state's current value
                    // equals EndToStart, and e1.t_2.f for any other value; "swipeBg" is passed as
                    // the label.
                    val dismissColor = r.n0_2.a(
                        if ((value as u6_2).b.g.value == v6_2.EndToStart) x8.d_2.k else e1.t_2.f,
                        null, "swipeBg", composer, 384, 10
                    )
                    // The chain starts from c_2.c rather than the shared base modifier, then is
                    // clipped, filled with the current dismiss color and padded by spacing_xl.
                    val boxModifier = androidx.compose.foundation.layout.b_2.k(
                        androidx.compose.foundation.a_2.b(
                            vf.g_2.q(
                                androidx.compose.foundation.layout.c_2.c,
                                b0.e_2.a(w4.q_2.i(R.dimen.corner_l, composer))
                            ),
                            (dismissColor.value as e1.t_2).a, rectangleShape
                        ),
                        w4.q_2.i(R.dimen.spacing_xl, composer), 0.0f, 2
                    )
                    val contentAlignment: y0.g_2 = y0.b_2.p
                    composer.Q(733328855)
                    val measurePolicy = w.n_2.c(contentAlignment, false, composer)
                    composer.Q(-1323940314)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val nodeFactory = t1.i_2.b
                    val content = r1.x0_2.h(boxModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(localMap, composer, t1.i_2.d)
                    val setCompositeKeyHash = t1.i_2.f
                    if (composer.O || composer.H() != compositeKeyHash) {
                        m8.z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    // The content is invoked directly here, then Q is called with 2058660585, the
                    // same number kinds 7 and 9 pass as the last argument to m8.z_2.x.
                    content.invoke(m0.t1_2(composer), composer, 0)
                    composer.Q(2058660585)
                    val icon = com.facebook.imagepipeline.nativecode.b_2.t()
                    val tint = e1.t_2.c
                    // The icon has a null content description and is sized with icon_ml.
                    p2.b(
                        icon, null, androidx.compose.foundation.layout.c_2.l(modifier, w4.q_2.i(R.dimen.icon_ml, composer)),
                        tint, composer, 3120, 0
                    )
                    m8.z_2.C(composer, false, true, false, false)
                }
                unit
            }

            // Remembered modifier element built from the captured callback
            13 -> {
                val composer = p2 as m0.o
                composer.Q(-1608161351)
                val callback = value as Function1<Any?, Unit>
                composer.Q(1157296644)
                // When f reports no change and the slot is not `empty`, the earlier w.t_2 is
                // returned instead of a new one.
                val changed = composer.f(callback)
                var elementSlot = composer.H()
                if (changed || elementSlot === empty) {
                    elementSlot = w.t_2(callback)
                    composer.c0(elementSlot)
                }
                composer.r(false)
                val element = elementSlot as w.t_2
                composer.r(false)
                element
            }

            // Remembered modifier element built from the captured value
            else -> {
                val composer = p2 as m0.o
                composer.Q(-1415685722)
                val source = value as w.c1_2
                composer.Q(1157296644)
                // Same pattern as kind 13, rebuilding a w.c0_2 only when the captured w.c1_2 is
                // reported as changed or the slot is `empty`.
                val changed = composer.f(source)
                var elementSlot = composer.H()
                if (changed || elementSlot === empty) {
                    elementSlot = w.c0_2(source)
                    composer.c0(elementSlot)
                }
                composer.r(false)
                val element = elementSlot as w.c0_2
                composer.r(false)
                element
            }
        }
    }
}
