/*
 * Packs four unrelated composable calls behind one (composer, changed) function value, chosen by
 * the kind each constructor sets. The constructors spread their arguments over the shared fields
 * target, source, callback, extra, enabled and changedBits. invoke casts each field back to the
 * type its kind expects, so a constructor and its branch must change together. Kinds 0 to 2
 * forward to ListItemCard, j0.e2_2.b and sa.a_2.h. Kind 3 builds a clickable row inline with a
 * checkbox, an icon, a group label, an optional device count and an expand icon.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.LayoutWeightElement
import app.call.ui.n5_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import app.call.ui.z5_2

class SettingsComposeLambda : (m0.o, Int) -> Unit {
    /**
     * The constructors set only 0, 1, 2 or 3; invoke sends every value other than 0, 1 and 2 to
     * the group-row branch.
     */
    val kind: Int
    /**
     * Holds change flags for kinds 0 to 2 but the device count for kind 3, which the row shows
     * only when it is above zero.
     */
    val changedBits: Int
    val enabled: Boolean
    /**
     * These four fields change type with kind. callback, for example, is the click lambda in kind
     * 0, an n5_2 style in kind 1, the checked-change callback in kind 2 and the checkbox callback
     * in kind 3.
     */
    val target: Any?
    val source: Any?
    val callback: Any?
    val extra: Any?

    constructor(receiver: j0.e2_2, state: z5_2, modifier: y0.o, style: n5_2, isEnabled: Boolean, changed: Int) {
        kind = 1
        target = receiver
        source = state
        extra = modifier
        callback = style
        enabled = isEnabled
        changedBits = changed
    }

    constructor(title: String, subtitle: String, isEnabled: Boolean, itemStyle: ListItemStyle, onClick: () -> Unit, changed: Int) {
        kind = 0
        target = title
        source = subtitle
        enabled = isEnabled
        extra = itemStyle
        callback = onClick
        changedBits = changed
    }

    constructor(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, option: s8.t_2, changed: Int) {
        kind = 2
        target = title
        source = subtitle
        enabled = checked
        callback = onCheckedChange
        extra = option
        changedBits = changed
    }

    constructor(onClick: () -> Unit, checkState: a2.a_2, group: v8.t0_2, deviceCount: Int, expanded: Boolean, onCheckedChange: () -> Unit) {
        // Kind 3 stores no change flags, so its branch in invoke checks the changed argument given
        // at call time instead of changedBits.
        kind = 3
        target = onClick
        source = checkState
        extra = group
        changedBits = deviceCount
        enabled = expanded
        callback = onCheckedChange
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: m0.o, changed: Int) {
        when (kind) {
            0 -> {
                // Kinds 0 to 2 set bit 1 before calling m0.p_2.S: changedBits 6 becomes S(7),
                // while 7 stays S(7).
                ListItemCard(
                    target as String,
                    source as String,
                    enabled,
                    extra as ListItemStyle,
                    callback as () -> Unit,
                    composer,
                    m0.p_2.S(changedBits or 1)
                )
            }
            1 -> {
                val receiver = target as j0.e2_2
                val state = source as z5_2
                val modifier = extra as y0.o
                val style = callback as n5_2
                receiver.b(state, modifier, style, enabled, composer, m0.p_2.S(changedBits or 1))
            }
            2 -> {
                sa.a_2.h(
                    target as String,
                    source as String,
                    enabled,
                    callback as (Boolean) -> Unit,
                    extra as s8.t_2,
                    composer,
                    m0.p_2.S(changedBits or 1)
                )
            }
            else -> {
                val onClick = target as () -> Unit
                // With changed = 6, 6 and 0xb is 2, so composer.z() decides whether composer.L()
                // runs instead of the row; with changed = 3 the result is 3 and the row is always
                // built.
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val modifierCompanion = y0.l_2.a
                    val fillWidth = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
                    composer.Q(-1329528708)
                    val onClickChanged = composer.h(onClick)
                    var clickHandler: Any? = composer.H()
                    // Unlike the state setters in LlmConfigCardLambda, this wrapper is also
                    // rebuilt when composer.h(onClick) returns true, not only when the marker is
                    // read back.
                    if (onClickChanged || clickHandler === m0.k_2.a) {
                        clickHandler = c0.s_2(onClick, 10)
                        composer.c0(clickHandler)
                    }
                    val rememberedClick = clickHandler as () -> Unit
                    composer.r(false)
                    val clickable = androidx.compose.foundation.a_2.e(7, rememberedClick, fillWidth, false)
                    // gap is used twice, as the first value passed to b_2.l and as the spacer size
                    // after the device count, so changing it moves both.
                    val gap = 4f
                    val verticalPadding = 6f
                    val padded = androidx.compose.foundation.layout.b_2.l(clickable, gap, verticalPadding, 12f, verticalPadding)
                    val verticalAlignment = y0.b_2.u
                    val checkState = source as a2.a_2
                    val group = extra as v8.t0_2
                    val onCheckedChange = callback as () -> Unit
                    // Row: checkbox, icon, group name, device count and expand icon
                    composer.Q(693286680)
                    val measurePolicy = w.u0_2.a(w.i_2.a, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val nodeFactory = t1.i_2.b
                    val skippableContent = r1.x0_2.h(padded)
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
                    skippableContent.invoke(m0.t1_2(composer), composer, 0)
                    composer.Q(2058660585)
                    // The checkbox handler is built anew on every pass from checkState, group and
                    // onCheckedChange; it is not read back from the composer like rememberedClick.
                    val checkboxOnClick = bf.m_2(checkState, group, onCheckedChange, 24)
                    val checkedColor = e5.f_2.s(composer).h
                    j0.j1_2.c(checkState, checkboxOnClick, null, false, j0.v1.B(checkedColor, 0L, composer, 62), null, composer, 0, 44)
                    val groupIcon = vf.g_2.v()
                    val iconSize = 18f
                    val iconModifier = androidx.compose.foundation.layout.c_2.l(modifierCompanion, iconSize)
                    val off = a2.a_2.Off
                    val iconTint: Long
                    // Any checkState other than a2.a_2.Off gets the h colour and only Off gets e;
                    // the label below follows the same split with c and e.
                    if (checkState != off) {
                        composer.Q(1888000157)
                        iconTint = e5.f_2.s(composer).h
                    } else {
                        composer.Q(1888000186)
                        iconTint = e5.f_2.s(composer).e
                    }
                    composer.r(false)
                    j0.p2.b(groupIcon, null, iconModifier, iconTint, composer, 432, 0)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifierCompanion, 8f))
                    var label = group.b
                    // When group.c is true, a fixed suffix is appended to group.b; otherwise the
                    // label is group.b unchanged.
                    if (group.c) {
                        label = label + "\uff08\u5171\u4eab\uff09"
                    }
                    val localTypography = x7_2.a
                    val labelStyle = (composer.k(localTypography) as v7_2).j
                    val labelWeight = g2.k_2.o
                    // The weight is the constant 1.0f, so this check never throws; a weight of
                    // zero or less placed here would throw IllegalArgumentException.
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    val weight = LayoutWeightElement(true, 1.0f)
                    val labelColor: Long
                    if (checkState != off) {
                        composer.Q(1888000623)
                        labelColor = e5.f_2.s(composer).c
                        composer.r(false)
                    } else {
                        composer.Q(1888000696)
                        labelColor = e5.f_2.s(composer).e
                        composer.r(false)
                    }
                    t7_2.b(label, weight, labelColor, 0L, labelWeight, null, 0L, null, 0L, 2, false, 1, 0, null, labelStyle, composer, 196608,
                            3120, 55256)
                    composer.Q(1888000787)
                    val deviceCount = changedBits
                    // A count of 0 or less hides both the count text and its trailing spacer; for
                    // a count of 3, the text is 3 followed by a fixed suffix.
                    if (deviceCount > 0) {
                        val countText = deviceCount.toString() + "\u53f0"
                        val countStyle = (composer.k(localTypography) as v7_2).o
                        t7_2.b(countText, null, e5.f_2.s(composer).e, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, countStyle,
                                composer, 0, 0, 65530)
                        sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifierCompanion, gap))
                    }
                    composer.r(false)
                    // enabled, which is the expanded flag for this kind, picks u9.a_2.q() when
                    // true and ua.e_2.B() when false; both icons share iconSize and the e tint.
                    val expandIcon = if (enabled) u9.a_2.q() else ua.e_2.B()
                    val expandTint = e5.f_2.s(composer).e
                    j0.p2.b(expandIcon, null, androidx.compose.foundation.layout.c_2.l(modifierCompanion, iconSize), expandTint, composer, 432, 0)
                    m8.z_2.C(composer, false, true, false, false)
                }
            }
        }
    }
}
