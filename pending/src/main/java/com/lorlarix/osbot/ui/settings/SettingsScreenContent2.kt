/*
 * Draws one of six settings-screen blocks from a single three-argument lambda. invoke reads p2 as
 * the m0.o composer and p3 as an Int bitmask. The variant picks a branch, and that branch casts
 * first, second and third to the types it needs. Branches 0, 1 and 4 build columns through the
 * same sequence of composer calls, and branch 2 builds a dropdown field and menu inside the
 * j0.h2_2 scope passed as p1. Branch 3 emits three settings items, and the last branch emits one
 * item per room. Every branch first tests the bitmask with composer.z(), and when that test passes
 * it only calls composer.L().
 */
@file:Suppress("UNCHECKED_CAST")

package com.lorlarix.osbot.ui.settings

import actions.DropdownMenuContent
import actions.ModelRowClick
import actions.StateAction
import android.content.Context
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTDeviceInfo
import app.call.ui.c7_2
import app.call.ui.e4_2
import app.call.ui.s6_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import kotlin.jvm.internal.Lambda

/**
 * Composable content lambdas of the settings screens; [variant] selects which block is drawn.
 */
class SettingsScreenContent2(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val variant: Int
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    // Card with the credential, privacy and clear-history entries.
    constructor(first: () -> Unit, second: () -> Unit, third: m0.v0_2<Boolean>) : this(first, second, third, 3)

    /**
     * Every branch returns Unit. Each branch casts with as, so a field or argument of another type
     * throws ClassCastException at its cast, including p3, which must be a Number. Callers of the
     * secondary constructor always reach branch 3.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val modifierCompanion = y0.l_2.a
        // Branches 2, 3 and the last one compare what composer.H() returns with this marker to
        // decide whether a new callback must be built and stored with composer.c0.
        val empty = m0.k_2.a
        // Only branch 2 uses this value, ORing it into changed when composer.f(menuScope) returns
        // false.
        val unchangedBit = 2
        when (variant) {
            0 -> {
                val paddingValues = p1 as w.p0_2
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                // When p3 is 0 and composer.f(paddingValues) is true, changed becomes 4; 4 and
                // 0x5b gives 0, so the column is drawn. When p3 is 18, its 0xe bits are already
                // set and it stays 18; 18 and 0x5b gives 18, so only composer.L() runs if
                // composer.z() is true.
                if (((if ((changed and 0xe) == 0) changed or (if (!composer.f(paddingValues)) 2 else 4) else changed) and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else {
                    // The chain applies c_2.c, then paddingValues from p1, then a.a_2.C with the
                    // result of a.a_2.w(composer), then spacing_m through b_2.k and again through
                    // b_2.m, in that order.
                    val modifier = androidx.compose.foundation.layout.b_2.m(
                        androidx.compose.foundation.layout.b_2.k(
                            a.a_2.C(
                                androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.layout.c_2.c, paddingValues),
                                a.a_2.w(composer)
                            ),
                            w4.q_2.i(R.dimen.spacing_m, composer), 0.0f, 2
                        ),
                        0.0f, w4.q_2.i(R.dimen.spacing_m, composer), 0.0f, 0.0f, 13
                    )
                    val spacing = w4.q_2.i(R.dimen.spacing_m, composer)
                    val arrangement = w.f_2(spacing)
                    val alignment = y0.b_2.x
                    // title must be a String and details may be null. callback is cast without a
                    // null check, so third must be an ie.e_2 even when details is null and
                    // callback goes unused.
                    val title = first as String
                    val details = second as q6.h_2?
                    val callback = third as ie.e_2
                    composer.Q(-483455358)
                    val measurePolicy = w.r_2.a(arrangement, alignment, composer)
                    composer.Q(-1323940314)
                    val hash = composer.P
                    val locals = composer.n()
                    val constructor = t1.i_2.b
                    val content = r1.x0_2.h(modifier)
                    composer.T()
                    // composer.O chooses between composer.m with t1.i_2.b and composer.f0(). That
                    // same flag, or a mismatch between composer.H() and the hash read from
                    // composer.P, decides whether m8.z_2.w runs; branches 1 and 4 and each model
                    // row repeat this pattern.
                    if (composer.O) {
                        composer.m(constructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(locals, composer, t1.i_2.d)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != hash) {
                        m8.z_2.w(hash, composer, hash, setHash)
                    }
                    m8.z_2.x(0, content, m0.t1_2(composer), composer, 2058660585)
                    SettingsComponents.SectionTitle(title, composer, 6)
                    val dividerModifier = androidx.compose.foundation.layout.b_2.k(
                        modifierCompanion, 0.0f, w4.q_2.i(R.dimen.spacing_xxs, composer), 1
                    )
                    composer.Q(-2042549896)
                    // The color set is read from x8.c_2.c between Q(-2042549896) and r(false), and
                    // its g field colors the divider.
                    val colors = composer.k(x8.c_2.c) as x8.a_2
                    composer.r(false)
                    j0.v1.j(dividerModifier, 0.0f, colors.g, composer, 0, 2)
                    SettingsComponents.SectionSummary(0, composer)
                    composer.Q(-151731850)
                    // Q(-151731850) and the r(false) after this if run even when details is null,
                    // so the calls that follow see the same sequence either way.
                    if (details != null) {
                        SettingsComponents.DetailsSection(details, callback, composer, 72)
                    }
                    composer.r(false)
                    // After the optional details, a spacing_l-sized modifier built with c_2.f is
                    // passed to sa.a_2.e.
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(modifierCompanion, w4.q_2.i(R.dimen.spacing_l, composer)))
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                }
                return Unit
            }
            1 -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                val zero = 0
                // Branches 1, 3 and the last one use mask 0x51. A p3 of 16 gives 16 and 0x51 = 16,
                // so only composer.L() runs when composer.z() is true. A p3 of 17 gives 17, so the
                // column is drawn.
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    val padding = 16f
                    val base = y0.l_2.a
                    val columnModifier = androidx.compose.foundation.layout.b_2.i(base, padding)
                    // first must be a list of model names and second an m0.j2_2 holding the
                    // selected name. third is the SettingsViewModel handed to both the row click
                    // and the select control.
                    val models = first as List<String>
                    val selectedModel = second as m0.j2_2<*>
                    val model = third as SettingsViewModel
                    composer.Q(-483455358)
                    val measurePolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val hash = composer.P
                    val locals = composer.n()
                    val constructor = t1.i_2.b
                    val content = r1.x0_2.h(columnModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(constructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(locals, composer, t1.i_2.d)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != hash) {
                        m8.z_2.w(hash, composer, hash, setHash)
                    }
                    m8.z_2.B(composer, content, composer, zero, 2058660585)
                    val heading = zd.t_2.I(R.string.llm_model_selection, composer)
                    val headingStyle = (composer.k(x7_2.a) as v7_2).h
                    t7_2.b(
                        heading,
                        androidx.compose.foundation.layout.b_2.m(base, 0.0f, 0.0f, 0.0f, w4.q_2.i(R.dimen.spacing_s, composer), 7),
                        0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0,
                        null, headingStyle, composer, 0, 0, 65532
                    )
                    composer.Q(247478411)
                    // Rows follow list order, and an empty list leaves only the heading.
                    for (name in models as Iterable<String>) {
                        // A null selected value matches no name, so no row is marked. If models
                        // contains duplicate names, every copy equal to the value is marked.
                        val selected = name == (selectedModel.value as String?)
                        val fullWidth = androidx.compose.foundation.layout.c_2.e(base, 1.0f)
                        // The full-width row is clickable through ModelRowClick. It is built with
                        // the same model, selected flag and name as the ModelSelectAction given to
                        // c7_2.a, so the row and the control receive identical arguments.
                        val rowModifier = androidx.compose.foundation.layout.b_2.k(
                            androidx.compose.foundation.a_2.e(7, ModelRowClick(model, selected, name), fullWidth, false),
                            0.0f, w4.q_2.i(R.dimen.spacing_xs, composer), 1
                        )
                        val rowAlignment = y0.b_2.u
                        val rowArrangement = w.i_2.f
                        composer.Q(693286680)
                        val rowPolicy = w.u0_2.a(rowArrangement, rowAlignment, composer)
                        composer.Q(-1323940314)
                        val rowHash = composer.P
                        val rowLocals = composer.n()
                        val rowConstructor = t1.i_2.b
                        val rowContent = r1.x0_2.h(rowModifier)
                        composer.T()
                        if (composer.O) {
                            composer.m(rowConstructor)
                        } else {
                            composer.f0()
                        }
                        m0.p_2.Q(rowPolicy, composer, t1.i_2.e)
                        m0.p_2.Q(rowLocals, composer, t1.i_2.d)
                        val rowSetHash = t1.i_2.f
                        if (composer.O || composer.H() != rowHash) {
                            m8.z_2.w(rowHash, composer, rowHash, rowSetHash)
                        }
                        m8.z_2.B(composer, rowContent, composer, zero, 2058660585)
                        // The row text is be.m_2.F0(name, "/") in style k of v7_2, not the raw
                        // name, while the comparison above uses the raw name.
                        t7_2.b(
                            be.m_2.F0(name, "/"), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                            (composer.k(x7_2.a) as v7_2).k, composer, 0, 0, 65534
                        )
                        c7_2.a(selected, ModelSelectAction(model, selected, name, 0), null, false, null, null, composer, 0, 124)
                        m8.z_2.C(composer, false, true, false, false)
                    }
                    // Each row ends with m8.z_2.C(false, true, false, false). After the loop, the
                    // column ends with m8.z_2.C(false, false, true, false) and composer.r(false).
                    m8.z_2.C(composer, false, false, true, false)
                    composer.r(false)
                }
                return Unit
            }
            2 -> {
                val menuScope = p1 as j0.h2_2
                val composer = p2 as m0.o
                var changed = (p3 as Number).toInt()
                val expanded = second as m0.v0_2<Boolean>
                // composer.f(menuScope) decides the low bits only when the 0xe bits of changed are
                // zero: it adds 4 when true and unchangedBit when false. changed then feeds both
                // the skip test and the flags passed to menuScope.a.
                if ((changed and 0xe) == 0) {
                    changed = changed or (if (composer.f(menuScope)) 4 else unchangedBit)
                }
                if ((changed and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else {
                    // first must hold a non-null String, because a null value fails the as String
                    // cast.
                    val value = (first as m0.j2_2<*>).value as String
                    val fieldModifier = menuScope.b(androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f))
                    // The same expanded object goes to SettingsStateContent here, to the
                    // remembered StateAction and to DropdownMenuContent, so all three read and
                    // write one state.
                    e4_2.a(
                        value, SettingsLambdas.ignoreValue, fieldModifier, false, true, null, SettingsComposables.dropdownLabel, null,
                        u0.f_2.b(composer, -417334016, SettingsStateContent(expanded, 3)), null, null, null, null, false, 0, 0, null,
                        null, null, composer, 806903856, 0, 8388008
                    )
                    val booleanValue = expanded.value
                    composer.Q(1426765464)
                    // StateAction(expanded, 6) is built only when composer.H() returns the empty
                    // marker, and it is then stored with composer.c0. On later passes the stored
                    // value is used as onDismiss, so it keeps the expanded object it was built
                    // with.
                    var remembered = composer.H()
                    if (remembered == empty) {
                        remembered = StateAction(expanded, 6)
                        composer.c0(remembered)
                    }
                    val onDismiss = remembered as () -> Unit
                    composer.r(false)
                    // With changed = 4, 4 shl 15 is 0x20000, which survives the 0x70000 mask, so
                    // the flags are 0x26030. With changed = 2, they are 0x16030.
                    menuScope.a(
                        booleanValue, onDismiss, null, null,
                        u0.f_2.b(composer, -2023939738, DropdownMenuContent(4, third as SettingsViewModel, expanded)), composer,
                        0x6030 or ((changed shl 15) and 0x70000)
                    )
                }
                return Unit
            }
            3 -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // first and second are passed unchanged as the first two items' click
                    // callbacks, so both must be () -> Unit.
                    SettingsComponents.SettingsItem(
                        zd.t_2.I(R.string.settings_credential_management, composer),
                        first as () -> Unit, composer, 0
                    )
                    SettingsComponents.SettingsItem(zd.t_2.I(R.string.settings_privacy, composer), second as () -> Unit, composer, 0)
                    val clearHistory = zd.t_2.I(R.string.settings_clear_history, composer)
                    composer.Q(924618820)
                    val dialogState = third as m0.v0_2<Boolean>
                    // This follows the same pattern as branch 2: StateAction(dialogState, 13) is
                    // built once, when H() returns the empty marker. Any later value H() returns
                    // becomes the clear-history callback, and the last item receives 48 where the
                    // others receive 0.
                    var remembered = composer.H()
                    if (remembered == empty) {
                        remembered = StateAction(dialogState, 13)
                        composer.c0(remembered)
                    }
                    val onClick = remembered as () -> Unit
                    composer.r(false)
                    SettingsComponents.SettingsItem(clearHistory, onClick, composer, 48)
                }
                return Unit
            }
            4 -> {
                val paddingValues = p1 as w.p0_2
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                // This is the same test as branch 0 with the condition reversed:
                // composer.f(paddingValues) true adds 4 and false adds 2.
                if (((if ((changed and 0xe) == 0) changed or (if (composer.f(paddingValues)) 4 else 2) else changed) and 0x5b) == 18 && composer.z()) {
                    composer.L()
                } else {
                    // Unlike branch 0, this modifier has no a.a_2.C or b_2.m step, only
                    // paddingValues and spacing_m through b_2.k.
                    val modifier = androidx.compose.foundation.layout.b_2.k(
                        androidx.compose.foundation.layout.b_2.h(androidx.compose.foundation.layout.c_2.c, paddingValues),
                        w4.q_2.i(R.dimen.spacing_m, composer), 0.0f, 2
                    )
                    // firstState and context reach only the first card's r8.c_2 content, and
                    // secondState reaches only the second card's u1.f1_2 content.
                    val firstState = first as q8.g_2
                    val context = second as Context
                    val secondState = third as q8.g_2
                    composer.Q(-483455358)
                    val measurePolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val hash = composer.P
                    val locals = composer.n()
                    val constructor = t1.i_2.b
                    val content = r1.x0_2.h(modifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(constructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
                    m0.p_2.Q(locals, composer, t1.i_2.d)
                    val setHash = t1.i_2.f
                    if (composer.O || composer.H() != hash) {
                        m8.z_2.w(hash, composer, hash, setHash)
                    }
                    m8.z_2.x(0, content, m0.t1_2(composer), composer, 2058660585)
                    // Each card uses a corner_l shape from b0.e_2.a and container color b, read
                    // afresh from x8.c_2.c. Its full-width modifier also passes through vf.g_2.q
                    // with a second shape of the same size.
                    val shape = b0.e_2.a(w4.q_2.i(R.dimen.corner_l, composer))
                    composer.Q(-2042549896)
                    val colorsLocal = x8.c_2.c
                    val colors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val containerColor = colors.b
                    s6_2.a(
                        vf.g_2.q(
                            androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f),
                            b0.e_2.a(w4.q_2.i(R.dimen.corner_l, composer))
                        ),
                        shape, containerColor, 0L, 0.0f, 0.0f, null,
                        u0.f_2.b(composer, 60787563, r8.c_2(7, firstState, context)), composer, 12582912, 120
                    )
                    // d6.b_2.z receives spacing_m between the two cards.
                    d6.b_2.z(R.dimen.spacing_m, composer, modifierCompanion, composer)
                    val secondShape = b0.e_2.a(w4.q_2.i(R.dimen.corner_l, composer))
                    composer.Q(-2042549896)
                    val secondColors = composer.k(colorsLocal) as x8.a_2
                    composer.r(false)
                    val secondContainerColor = secondColors.b
                    s6_2.a(
                        vf.g_2.q(
                            androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f),
                            b0.e_2.a(w4.q_2.i(R.dimen.corner_l, composer))
                        ),
                        secondShape, secondContainerColor, 0L, 0.0f, 0.0f, null,
                        u0.f_2.b(composer, -882050028, u1.f1_2(2, secondState)), composer, 12582912, 120
                    )
                    m8.z_2.C(composer, false, true, false, false)
                }
                return Unit
            }
            else -> {
                val composer = p2 as m0.o
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && composer.z()) {
                    composer.L()
                } else {
                    // first must be an m0.j2_2 holding a map whose keys and values are Strings.
                    // Rooms appear in that map's entry order, and an empty map emits no items.
                    val rooms = (first as m0.j2_2<*>).value as Map<*, *>
                    val devices = second as m0.j2_2<*>
                    val selection = third as m0.v0_2<String>
                    for (entry in rooms.entries) {
                        val key = entry.key as String
                        val roomName = entry.value as String
                        // Number of devices in this room that have a URN.
                        val deviceCount = (devices.value as Map<*, MIoTDeviceInfo>).values.count { info ->
                            info.roomId == key && info.urn.length > 0
                        }
                        // If room r1 holds two devices and only one has a non-empty urn,
                        // deviceCount is 1. That count goes to v8.j1_2 together with the key, the
                        // room name and the selection state.
                        val itemText = u0.f_2.b(composer, 1771472224, v8.j1_2(key, roomName, deviceCount, selection, 1))
                        composer.Q(829720142)
                        val keyChanged = composer.f(key)
                        var remembered = composer.H()
                        // The callback is rebuilt when composer.f(key) returns true or nothing is
                        // stored yet. This way each room's stored r6.d_2 callback matches its
                        // current key and shares selection with the item text.
                        if (keyChanged || remembered == empty) {
                            remembered = r6.d_2(18, key, selection)
                            composer.c0(remembered)
                        }
                        val onClick = remembered as () -> Unit
                        composer.r(false)
                        // Each room becomes one j0.v1.f item with itemText as its content and
                        // onClick as its handler.
                        j0.v1.f(itemText, onClick, null, false, null, null, null, composer, 6)
                    }
                }
                return Unit
            }
        }
    }
}
