/*
 * Renders one of six settings layouts chosen by kind, reading the untyped captures first, second
 * and third as that layout needs and checked as its on or selected flag. The secondary
 * constructors fix both the kind and the slot order, and kinds 0, 2 and anything above 4 are
 * reached only through the primary constructor. Every invoke casts the captures again, so a
 * capture of the wrong type throws when the lambda runs, not when it is built. Kinds 0 and 3 and
 * the last kind build a row around a weighted column, kind 4 builds a single column, and kinds 1
 * and 2 forward to other composables.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.LayoutWeightElement
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import app.call.ui.c7_2
import app.call.ui.d7_2
import app.call.ui.j5_2
import app.call.ui.s6_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import app.call.ui.y3_2

/**
 * Composable lambda shared by several settings rows; [kind] selects which content is rendered
 * from the captured values.
 */
class SettingsContentLambda2(
    val checked: Boolean,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : kotlin.jvm.internal.j(2), sd.e_2 {

    /**
     * Kind 4: the arguments are reordered, so invoke finds the device in first, the possibly null
     * label in second and the device type string in third.
     */
    constructor(checked: Boolean, label: String?, device: MIoTSpecDevice, deviceType: String) :
        this(checked, device, label, deviceType, 4)

    /**
     * Kind 3: the callback must also be a kotlin.jvm.internal.j instance or this cast throws at
     * construction; invoke casts it back to sd.c_2 when it reaches sa.a_2.f.
     */
    constructor(checked: Boolean, onCheckedChange: sd.c_2, title: String, subtitle: String) :
        this(checked, onCheckedChange as kotlin.jvm.internal.j, title, subtitle, 3)

    /**
     * Kind 1: the changed argument is dropped, and invoke always passes m0.p_2.S(3121) instead.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(checked: Boolean, onCheckedChange: sd.c_2, rowModifier: y0.o, content: u0.a_2, changed: Int) :
        this(checked, onCheckedChange as Any, rowModifier, content, 1)

    /**
     * Every branch returns the same value ed.w_2.a. Kind 1 never reads changedArg; kind 2 masks it
     * with 3 and every other kind with 0xb before consulting composer.z().
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Shared starting modifier for the chains built in kinds 0, 3 and 4 and the last kind.
        val baseModifier = y0.l_2.a
        val unit = ed.w_2.a
        return when (kind) {
            0 -> {
                val composer = composerArg as m0.o
                val changed = (changedArg as Number).toInt()
                val zero = 0
                // Example: changed 2 or 6 masks to 2, so z() decides whether L is called instead
                // of drawing; changed 3 masks to 3 and the row is always drawn.
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The chain starts full width (fraction 1.0), then passes 0 and the literal 60
                    // to c_2.b, then spacing_m twice to b_2.j; kind 3 builds the same shape from
                    // dimension resources.
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(
                        androidx.compose.foundation.layout.c_2.b(
                            androidx.compose.foundation.layout.c_2.e(baseModifier, 1.0f),
                            0.0f,
                            60f,
                            1,
                        ),
                        w4.q_2.i(R.dimen.spacing_m, composer),
                        w4.q_2.i(R.dimen.spacing_m, composer),
                    )
                    val verticalAlignment = y0.b_2.u
                    // first must be an a9.k_2 and second a non-null String here; third alone may
                    // be null.
                    val onCheckedChange = first as a9.k_2
                    val title = second as String
                    val subtitle = third as String?
                    composer.Q(693286680)
                    // The row uses arrangement w.i_2.a with vertical alignment y0.b_2.u; the last
                    // kind uses the same pair, while kind 3 swaps in a spaced arrangement.
                    val rowPolicy = w.u0_2.a(w.i_2.a, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val createNode = t1.i_2.b
                    val rowContent = r1.x0_2.h(rowModifier)
                    composer.T()
                    // O picks between m with createNode and f0; the nested column below repeats
                    // this choice and reuses createNode, setMeasurePolicy, setLocals and setHash
                    // taken for the row.
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, setLocals)
                    val setHash = t1.i_2.f
                    // rowHash is read from P before the node step so it can be compared with H()
                    // afterwards; m8.z_2.w runs only when O is true or the two differ.
                    if (composer.O || composer.H() != rowHash) {
                        m8.z_2.w(rowHash, composer, rowHash, setHash)
                    }
                    m8.z_2.B(composer, rowContent, composer, zero, 2058660585)
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // The column's modifier is a LayoutWeightElement built from weight 1.0 and
                    // true, so inside the row it gets the width that the trailing switch leaves
                    // over.
                    val weightElement: LayoutWeightElement = m8.z_2.f(1.0f, true, composer, -483455358)
                    val columnPolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val columnHash = composer.P
                    val columnLocals = composer.n()
                    val columnContent = r1.x0_2.h(weightElement)
                    composer.T()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(columnLocals, composer, setLocals)
                    if (composer.O || composer.H() != columnHash) {
                        m8.z_2.w(columnHash, composer, columnHash, setHash)
                    }
                    m8.z_2.B(composer, columnContent, composer, zero, 2058660585)
                    // Kind 0 sizes its texts from the literals 16 and 13, whereas kind 3 reads the
                    // text_headline1 and text_body2 dimensions.
                    val titleSize = ua.e_2.D(16)
                    val fontWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val localColors = x8.c_2.c
                    val titleColors = composer.k(localColors) as x8.a_2
                    composer.r(false)
                    t7_2.b(title, null, titleColors.c, titleSize, fontWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 199680, 0,
                            131026)
                    composer.Q(-216533241)
                    // Only null hides the subtitle and its 4f spacer; an empty string still
                    // renders both, leaving a gap under the title.
                    if (subtitle != null) {
                        sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(baseModifier, 4f))
                        val subtitleSize = ua.e_2.D(13)
                        composer.Q(-2042549896)
                        val subtitleColors = composer.k(localColors) as x8.a_2
                        composer.r(false)
                        t7_2.b(subtitle, null, subtitleColors.e, subtitleSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 3072,
                                0, 131058)
                    }
                    m8.z_2.C(composer, false, false, true, false)
                    composer.r(false)
                    // The switch comes after the column's calls, so it follows the column within
                    // the row; it receives checked and the a9.k_2 callback from first.
                    c7_2.a(checked, onCheckedChange, null, false, null, null, composer, 0, 124)
                    m8.z_2.C(composer, false, true, false, false)
                }
                unit
            }
            1 -> {
                val composer = composerArg as m0.o
                val onCheckedChange = first as sd.c_2
                val rowModifier = second as y0.o
                val content = third as u0.a_2
                // The fixed 3121 is used whatever flags were captured or arrive in changedArg.
                val updatedChanged = m0.p_2.S(3121)
                j0.v1.g(checked, onCheckedChange, rowModifier, content, composer, updatedChanged)
                unit
            }
            2 -> {
                val composer = composerArg as m0.o
                // Kind 2 masks with 3, not 0xb: changed 10 gives 10 and 3 = 2, so it may skip
                // here, while the 0xb mask used elsewhere gives 10 and never skips.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val defaults = y3_2.a
                    val interactionSource = first as v.k_2
                    val colors = second as d7_2
                    val shape = third as e1.j0_2
                    // checked, the v.k_2 from first, the d7_2 from second and the e1.j0_2 from
                    // third go to y3_2.a, with 0.0f for both float arguments.
                    defaults.a(checked, interactionSource, colors, shape, 0.0f, 0.0f, composer, 12582912, 96)
                }
                unit
            }
            3 -> {
                val composer = composerArg as m0.o
                val changed = (changedArg as Number).toInt()
                val zero = 0
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // Kind 3 fills the same modifier shape from setting_list_min_height, spacing_l
                    // and voice_option_padding_vertical, so these dimensions control the row's
                    // size and padding.
                    val rowModifier = androidx.compose.foundation.layout.b_2.j(
                        androidx.compose.foundation.layout.c_2.b(
                            androidx.compose.foundation.layout.c_2.e(baseModifier, 1.0f),
                            0.0f,
                            w4.q_2.i(R.dimen.setting_list_min_height, composer),
                            1,
                        ),
                        w4.q_2.i(R.dimen.spacing_l, composer),
                        w4.q_2.i(R.dimen.voice_option_padding_vertical, composer),
                    )
                    val verticalAlignment = y0.b_2.u
                    @Suppress("UNUSED_VARIABLE")
                    val startArrangement = w.i_2.a
                    // The gap between the column and the toggle comes from
                    // setting_item_content_gap through w.f_2.
                    val contentGap = w4.q_2.i(R.dimen.setting_item_content_gap, composer)
                    val spacedArrangement = w.f_2(contentGap)
                    // first must be both a kotlin.jvm.internal.j and an sd.c_2, since sa.a_2.f
                    // later casts it again; third must be a non-null String, unlike in kind 0.
                    val onCheckedChange = first as kotlin.jvm.internal.j
                    val title = second as String
                    val subtitle = third as String
                    composer.Q(693286680)
                    val rowPolicy = w.u0_2.a(spacedArrangement, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val createNode = t1.i_2.b
                    val rowContent = r1.x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, setLocals)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        m8.z_2.w(rowHash, composer, rowHash, setHash)
                    }
                    m8.z_2.B(composer, rowContent, composer, zero, 2058660585)
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    val weightElement: LayoutWeightElement = m8.z_2.f(1.0f, true, composer, -483455358)
                    val columnPolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val columnHash = composer.P
                    val columnLocals = composer.n()
                    val columnContent = r1.x0_2.h(weightElement)
                    composer.T()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(columnLocals, composer, setLocals)
                    if (composer.O || composer.H() != columnHash) {
                        m8.z_2.w(columnHash, composer, columnHash, setHash)
                    }
                    m8.z_2.B(composer, columnContent, composer, zero, 2058660585)
                    // Title and subtitle sizes go through ua.e_2.G from dimension resources, so
                    // they follow resource overrides; the subtitle always uses colour q, where
                    // kind 0 uses e.
                    val titleSize = ua.e_2.G(w4.q_2.i(R.dimen.text_headline1, composer), 4294967296L)
                    val fontWeight = g2.k_2.n
                    composer.Q(-2042549896)
                    val localColors = x8.c_2.c
                    val titleColors = composer.k(localColors) as x8.a_2
                    composer.r(false)
                    t7_2.b(title, null, titleColors.c, titleSize, fontWeight, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 196608, 0,
                            131026)
                    val subtitleSize = ua.e_2.G(w4.q_2.i(R.dimen.text_body2, composer), 4294967296L)
                    composer.Q(-2042549896)
                    val subtitleColors = composer.k(localColors) as x8.a_2
                    composer.r(false)
                    t7_2.b(subtitle, null, subtitleColors.q, subtitleSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
                            131058)
                    m8.z_2.C(composer, false, true, false, false)
                    // The toggle comes after the column's calls, so it ends the row to the right
                    // of the weighted column.
                    sa.a_2.f(checked, onCheckedChange as sd.c_2, null, composer, 0)
                    m8.z_2.C(composer, false, true, false, false)
                }
                unit
            }
            4 -> {
                val composer = composerArg as m0.o
                if (((changedArg as Number).toInt() and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // Kind 4 stacks a heading above a device label in one column aligned with
                    // y0.b_2.x.
                    val horizontalAlignment = y0.b_2.x
                    var label = second as String?
                    val device = first as MIoTSpecDevice
                    var deviceType = third as String
                    composer.Q(-483455358)
                    val columnPolicy = w.r_2.a(w.i_2.c, horizontalAlignment, composer)
                    composer.Q(-1323940314)
                    val columnHash = composer.P
                    val columnLocals = composer.n()
                    val createNode = t1.i_2.b
                    val columnContent = r1.x0_2.h(baseModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(columnPolicy, composer, t1.i_2.e)
                    m0.p_2.Q(columnLocals, composer, t1.i_2.d)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != columnHash) {
                        m8.z_2.w(columnHash, composer, columnHash, setHash)
                    }
                    m8.z_2.x(0, columnContent, m0.t1_2(composer), composer, 2058660585)
                    val groupKey: Int
                    val headingRes: Int
                    // checked selects both the heading and the group key passed to m8.z_2.p: true
                    // gives spec_filter_device, false gives spec_filter_group.
                    if (checked) {
                        groupKey = 772753052
                        headingRes = R.string.spec_filter_device
                    } else {
                        groupKey = 772753101
                        headingRes = R.string.spec_filter_group
                    }
                    val heading = m8.z_2.p(composer, groupKey, headingRes, composer, false)
                    val localTypography = x7_2.a
                    t7_2.b(heading, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, (composer.k(localTypography) as v7_2).h,
                            composer, 0, 0, 65534)
                    // A non-null label is shown as given, even when empty; only null starts the
                    // chain descriptionTrans, then description, then a value built from
                    // deviceType. The chain runs again on each invoke because label is a local.
                    if (label == null) {
                        label = device.descriptionTrans
                        if (label.length == 0) {
                            label = device.description
                        }
                        if (label.length == 0) {
                            // Fall back to the 4th and 5th ":"-separated parts of the type string
                            val parts = be.m_2.x0(deviceType, arrayOf(":"), 0, 6)
                            // Example: if the call returns the five parts a, b, c, d, e,
                            // deviceType becomes "d:e"; with four or fewer parts the whole
                            // deviceType string is shown.
                            if (parts.size >= 5) {
                                val typePart = parts[3]
                                val idPart = parts[4]
                                deviceType = "$typePart:$idPart"
                            }
                            label = deviceType
                        }
                    }
                    // The label uses typography l and colour e, while the heading above uses
                    // typography h with no explicit colour.
                    val labelStyle = (composer.k(localTypography) as v7_2).l
                    composer.Q(-2042549896)
                    val colors = composer.k(x8.c_2.c) as x8.a_2
                    composer.r(false)
                    t7_2.b(label, null, colors.e, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, null, labelStyle, composer, 0, 3120,
                            55290)
                    m8.z_2.C(composer, false, true, false, false)
                }
                unit
            }
            else -> {
                // The last kind is one selectable option for a map entry: checked marks it
                // selected, the entry's value is the text, and the two m0.v0_2 states come from
                // third and second.
                val composer = composerArg as m0.o
                val changed = (changedArg as Number).toInt()
                val visibilityState = third as m0.v0_2
                val selectionState = second as m0.v0_2
                val entry = first as Map.Entry<*, *>
                val zero = 0
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val fullWidth = androidx.compose.foundation.layout.c_2.e(baseModifier, 1.0f)
                    // A click anywhere on the full-width row runs j5_2, built from checked, the
                    // entry and both states; the radio button gets its own a1.e_2 handler over the
                    // same entry and states.
                    val clickableModifier = androidx.compose.foundation.a_2.e(7, j5_2(checked, entry, selectionState, visibilityState, 1), fullWidth, false)
                    val smallSpacing = 4f
                    val verticalPadding = 6f
                    // smallSpacing 4 and verticalPadding 6 are passed with 16 in the order 4, 6,
                    // 16, 6; the same 4 later sizes b0.e_2.a for the badge.
                    val rowModifier = androidx.compose.foundation.layout.b_2.l(clickableModifier, smallSpacing, verticalPadding, 16f, verticalPadding)
                    val verticalAlignment = y0.b_2.u
                    composer.Q(693286680)
                    val rowPolicy = w.u0_2.a(w.i_2.a, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val createNode = t1.i_2.b
                    val rowContent = r1.x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, setLocals)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != rowHash) {
                        m8.z_2.w(rowHash, composer, rowHash, setHash)
                    }
                    rowContent.invoke(m0.t1_2(composer), composer, zero)
                    composer.Q(2058660585)
                    val onSelect = a1.e_2(entry, selectionState, visibilityState, 29)
                    val radioColors = j0.v1.B(e5.f_2.s(composer).h, 0L, composer, 62)
                    val selected = checked
                    // The radio button is emitted before the weighted column, so it sits at the
                    // row's start.
                    j0.j1_2.a(selected, onSelect, null, false, radioColors, null, composer, 0, 44)
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    val weightElement: LayoutWeightElement = m8.z_2.f(1.0f, true, composer, -483455358)
                    val columnPolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val columnHash = composer.P
                    val columnLocals = composer.n()
                    val columnContent = r1.x0_2.h(weightElement)
                    composer.T()
                    if (composer.O) {
                        composer.m(createNode)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(columnLocals, composer, setLocals)
                    if (composer.O || composer.H() != columnHash) {
                        m8.z_2.w(columnHash, composer, columnHash, setHash)
                    }
                    m8.z_2.B(composer, columnContent, composer, zero, 2058660585)
                    // entry.value must be a String; the entry as a whole, key included, is what
                    // reaches the click handler, the radio callback and the badge content.
                    val value = entry.value as String
                    val valueStyle = (composer.k(x7_2.a) as v7_2).k
                    val fontWeight = g2.k_2.n
                    val textColor: Long
                    // A selected option colours its text with c, an unselected one with e.
                    if (selected) {
                        composer.Q(-135776900)
                        textColor = e5.f_2.s(composer).c
                        composer.r(false)
                    } else {
                        composer.Q(-135776819)
                        textColor = e5.f_2.s(composer).e
                        composer.r(false)
                    }
                    t7_2.b(value, null, textColor, 0L, fontWeight, null, 0L, null, 0L, 2, false, 2, 0, null, valueStyle, composer, 196608, 3120,
                            55258)
                    m8.z_2.C(composer, false, true, false, false)
                    // The badge colour comes from e1.t_2.b with 0.1f and the same theme colour h
                    // that tints the radio button.
                    val badgeColor = e1.t_2.b(0.1f, e5.f_2.s(composer).h)
                    s6_2.a(null, b0.e_2.a(smallSpacing), badgeColor, 0L, 0.0f, 0.0f, null,
                            u0.f_2.b(composer, -433345101, u1.f1_2(6, entry)), composer, 12582912, 121)
                    m8.z_2.C(composer, false, true, false, false)
                }
                unit
            }
        }
    }
}
