/*
 * Packs several composable bodies into one two-argument function class. Each constructor fixes
 * variant and places up to four values in the untyped slots first to fourth. invoke switches on
 * variant, casts the slots back, and then either lays out UI itself or hands the four values plus
 * the composer to another composable. Variants 0, 8 and 9 build layouts in place: a credential
 * entry row with edit and delete buttons, a single-line text field with a placeholder and a clear
 * button, and an authorization status row. Each constructor's slot order has to match the casts
 * its branch performs.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.LayoutWeightElement
import com.lorlarix.osbot.R
import com.lorlarix.osbot.profile.Profile
import com.lorlarix.osbot.tools.browser.Credential
import app.call.ui.f5_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2
import kotlin.jvm.internal.Lambda
import app.component.SettingsNavAction
import app.theme.AppColors
import theme.LocalAppColors
import xiaomi.XiaomiRegion

// Several composable lambda bodies share this class; [variant] selects which one runs.
class CredentialSettingsLambda : Lambda<Any?>, Function2<Any?, Any?, Any?> {
    /**
     * Chooses the branch of invoke. The dedicated constructors set 0, 1, 3, 8 or 9. The
     * six-argument constructor accepts any value, and any value outside 0 to 9 falls through to
     * the else branch.
     */
    val variant: Int
    /**
     * first to fourth mean different things per variant. invoke casts them with as, so a slot
     * holding the wrong type throws ClassCastException only when the lambda is invoked, not when
     * it is constructed.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(
        entry: CredentialEntry,
        model: CredentialManagementViewModel,
        editState: m0.v0_2<*>,
        deleteState: m0.v0_2<*>
    ) : super(2) {
        // Variant 0 slots: entry and model feed both button callbacks, editState goes only to the
        // edit callback, and deleteState goes only to the delete callback.
        variant = 0
        first = entry
        second = model
        third = editState
        fourth = deleteState
    }

    /**
     * Every branch casts composerArg to m0.o first. Only variants 0, 8 and 9 read changedArg. The
     * declared Any? result is Unit on every path.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = composerArg as m0.o
                val changed = (changedArg as Number).toInt()
                // Emission is skipped only when changed masked with 0xb equals 2 and composer.z()
                // is true; then just composer.L() runs. A changed value of 0 or 3 masks to 0 or 3
                // and takes the full body.
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val modifierCompanion = y0.l_2.a
                    val rowModifier: y0.o = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
                    // All four padding values are dimension resources resolved through w4.q_2.i
                    // with the composer. spacing_l is passed first, setting_item_content_gap
                    // second and last, and spacing_xs as the fourth argument.
                    val paddingStart = w4.q_2.i(R.dimen.spacing_l, composer)
                    val paddingTop = w4.q_2.i(R.dimen.setting_item_content_gap, composer)
                    val paddingBottom = w4.q_2.i(R.dimen.setting_item_content_gap, composer)
                    val paddedModifier: y0.o = androidx.compose.foundation.layout.b_2.l(
                        rowModifier, paddingStart, paddingTop, w4.q_2.i(R.dimen.spacing_xs, composer), paddingBottom
                    )
                    val verticalAlignment = y0.b_2.u
                    val entry = first as CredentialEntry
                    val model = second as CredentialManagementViewModel
                    val editState = third as m0.v0_2<*>
                    val deleteState = fourth as m0.v0_2<*>
                    // The following sequence repeats for every row, column and box in this class,
                    // always in the same order: Q, read P and n(), T, then m(nodeConstructor) when
                    // O is true or f0() otherwise, then the measure-policy, locals and hash
                    // setters. The r and C calls further down close these blocks in reverse order.
                    composer.Q(693286680)
                    val rowPolicy = w.u0_2.a(w.i_2.a, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val nodeConstructor = t1.i_2.b
                    val rowContent = r1.x0_2.h(paddedModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    m0.p_2.Q(rowLocals, composer, setLocals)
                    val setHash = t1.i_2.f
                    // The hash setter runs when composer.O is true or when composer.H() differs
                    // from the rowHash read from composer.P. A pass where both match leaves it
                    // out.
                    if (composer.O || composer.H() != rowHash) {
                        m8.z_2.w(rowHash, composer, rowHash, setHash)
                    }
                    m8.z_2.B(composer, rowContent, composer, 0, 2058660585)
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // Weight 1.0 with true as the second argument. As a LayoutWeightElement it
                    // lets the text column take the row width left over by the two icon buttons
                    // that follow it.
                    val weightElement: LayoutWeightElement = m8.z_2.f(1.0f, true, composer, -483455358)
                    // Name over description. The name uses entry.name, the text_ml size, the
                    // medium weight and textPrimary. The description uses text_s and
                    // textSecondary, with a spacing_xxs gap between the two from d6.b_2.z.
                    val columnPolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val columnHash = composer.P
                    val columnLocals = composer.n()
                    val columnContent = r1.x0_2.h(weightElement)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(columnLocals, composer, setLocals)
                    if (composer.O || composer.H() != columnHash) {
                        m8.z_2.w(columnHash, composer, columnHash, setHash)
                    }
                    m8.z_2.B(composer, columnContent, composer, 0, 2058660585)
                    val name = entry.name
                    val nameSize = ua.e_2.G(w4.q_2.i(R.dimen.text_ml, composer), 4294967296L)
                    val medium = g2.k_2.n
                    composer.Q(-2042549896)
                    val localColors = LocalAppColors
                    // AppColors are looked up from LocalAppColors through composer.k separately
                    // for each text, each lookup wrapped in its own Q key and r(false) pair.
                    val nameColors = composer.k(localColors) as AppColors
                    composer.r(false)
                    t7_2.b(name, null, nameColors.textPrimary, nameSize, medium, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 196608, 0,
                        131026)
                    d6.b_2.z(R.dimen.spacing_xxs, composer, modifierCompanion, composer)
                    val description = entry.description
                    val descriptionSize = ua.e_2.G(w4.q_2.i(R.dimen.text_s, composer), 4294967296L)
                    composer.Q(-2042549896)
                    val descriptionColors = composer.k(localColors) as AppColors
                    composer.r(false)
                    t7_2.b(description, null, descriptionColors.textSecondary, descriptionSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
                        131058)
                    // These four r calls close the column opened above. The edit and delete
                    // buttons after them are therefore emitted in the row beside the column, and
                    // the final C call closes the row.
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                    // The edit callback is built from model, entry and editState on every pass.
                    // Unlike the delete callback below, it has no composer.H() check.
                    j0.v1.k(bf.m_2(model, entry, editState, 1), null, false, null, null, CredentialEntrySingletons.editIcon, composer, 196608, 30)
                    composer.Q(-890991301)
                    // The delete callback is built anew only when composer.f(entry) returns true
                    // or the value read from composer.H() equals the marker m0.k_2.a. In every
                    // other case the object read back from the composer is used as is.
                    val entryChanged = composer.f(entry)
                    var onDelete = composer.H()
                    if (entryChanged || onDelete == m0.k_2.a) {
                        onDelete = b1.b_2(6, entry, deleteState)
                        composer.c0(onDelete)
                    }
                    val onDeleteAction = onDelete as () -> Unit
                    composer.r(false)
                    j0.v1.k(onDeleteAction, null, false, null, null, CredentialEntrySingletons.deleteIcon, composer, 196608, 30)
                    m8.z_2.C(composer, false, true, false, false)
                }
            }
            // Variants 1 to 7 emit nothing themselves. Each casts the four slots to its callee's
            // parameter types and forwards them with the composer and a value from m0.p_2.S.
            // Variant 1 passes title, message, onConfirm and onDismiss to ConfirmDialog in slot
            // order.
            1 -> {
                val composer = composerArg as m0.o
                SettingsComponents.ConfirmDialog(first as String, second as String, third as () -> Unit, fourth as () -> Unit, composer,
                    m0.p_2.S(385))
            }
            2 -> {
                val composer = composerArg as m0.o
                // Variant 2 is reachable only through the six-argument constructor, because no
                // dedicated constructor sets 2.
                SettingsComponents.ProfileItem(first as Profile, second as b1.b_2, third as () -> Unit, fourth as () -> Unit, composer, m0.p_2.S(1))
            }
            3 -> {
                val composer = composerArg as m0.o
                // The variant 3 constructor stores navController, content, onBack and model in
                // this slot order, matching these casts.
                SettingsComponents.RNAppManagementContent(first as e4.p_2, second as Function2<Any?, Any?, Any?>, third as () -> Unit,
                    fourth as RNAppManagementViewModel, composer, m0.p_2.S(1))
            }
            // Variants 4 to 7 are likewise created only through the six-argument constructor. Its
            // caller must place values of exactly these cast types in first to fourth.
            4 -> {
                val composer = composerArg as m0.o
                j0.v1.l(first as j0.k1_2, second as f5_2, third as v7_2, fourth as u0.a_2, composer, m0.p_2.S(385))
            }
            5 -> {
                val composer = composerArg as m0.o
                p8.f_2.b(first as String, second as Credential, third as c0.p0_2, fourth as bf.m_2, composer, m0.p_2.S(1))
            }
            6 -> {
                val composer = composerArg as m0.o
                w4.q_2.c(first as String, second as String, third as SettingsNavAction, fourth as v6.q_2, composer, m0.p_2.S(4097))
            }
            7 -> {
                val composer = composerArg as m0.o
                s8.j.a(first as String, second as SettingsNavAction, third as h7.d_2, fourth as z6.z_2, composer, m0.p_2.S(4609))
            }
            // Text field row. Slots hold text in first, onTextChange in second, focusedState in
            // third and placeholder in fourth, as the variant 8 constructor stores them out of
            // parameter order.
            8 -> {
                val composer = composerArg as m0.o
                val changed = (changedArg as Number).toInt()
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val rowModifier: y0.o = androidx.compose.foundation.layout.b_2.k(androidx.compose.foundation.layout.c_2.c, 10f,
                        0.0f, 2)
                    val verticalAlignment = y0.b_2.u
                    val text = first as String
                    val onTextChange = second as (String) -> Unit
                    val placeholder = fourth as String
                    val focusedState = third as m0.v0_2<*>
                    composer.Q(693286680)
                    val rowPolicy = w.u0_2.a(w.i_2.a, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val nodeConstructor = t1.i_2.b
                    val rowContent = r1.x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeConstructor)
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
                    // Here the row content block is invoked directly with an m0.t1_2 wrapper and
                    // then Q(2058660585) is called separately. Variants 0 and 9 pass the same
                    // values to m8.z_2.B in one call instead.
                    rowContent.invoke(m0.t1_2(composer), composer, 0)
                    composer.Q(2058660585)
                    val leadingIcon: i1.f_2 = com.facebook.imagepipeline.nativecode.b_2.y()
                    // iconSize sizes both this leading icon and the clear button further down.
                    val iconSize = 16f
                    val modifierCompanion = y0.l_2.a
                    // The leading icon is tinted with color e of e5.f_2.s(composer), and a 6-unit
                    // gap separates it from the weighted box that holds the field.
                    j0.p2.b(leadingIcon, null, androidx.compose.foundation.layout.c_2.l(modifierCompanion, iconSize), e5.f_2.s(composer).e, composer, 432, 0)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifierCompanion, 6f))
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    val weightElement: LayoutWeightElement = m8.z_2.f(1.0f, true, composer, 733328855)
                    val boxPolicy = w.n_2.c(y0.b_2.k, false, composer)
                    composer.Q(-1323940314)
                    val boxHash = composer.P
                    val boxLocals = composer.n()
                    val boxContent = r1.x0_2.h(weightElement)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeConstructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(boxLocals, composer, setLocals)
                    if (composer.O || composer.H() != boxHash) {
                        m8.z_2.w(boxHash, composer, boxHash, setHash)
                    }
                    m8.z_2.B(composer, boxContent, composer, 0, 2058660585)
                    composer.Q(1360574235)
                    // The placeholder is emitted only for empty text, before the field in the same
                    // box. With text "" the placeholder shows and the clear button is skipped;
                    // with text "a" the placeholder is skipped and the clear button appears.
                    if (text.length == 0) {
                        val placeholderStyle = (composer.k(x7_2.a) as v7_2).l
                        t7_2.b(placeholder, null, e5.f_2.s(composer).e, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, placeholderStyle, composer,
                            0, 0, 65530)
                    }
                    composer.r(false)
                    // The field style is built from style l of the v7_2 read through x7_2.a,
                    // together with color c of e5.f_2.s(composer). The cursor brush wraps color h
                    // of the same object.
                    val textStyle = b2.a0_2.a((composer.k(x7_2.a) as v7_2).l, e5.f_2.s(composer).c, 0L, null, null, 0L, 0L, null,
                        16777214)
                    val cursorBrush = e1.l0_2(e5.f_2.s(composer).h)
                    val fieldModifier: y0.o = androidx.compose.foundation.layout.c_2.e(modifierCompanion, 1.0f)
                    composer.Q(1360574990)
                    var onFocusChanged = composer.H()
                    val emptyValue = m0.k_2.a
                    // The focus callback wrapping focusedState is created only when the value read
                    // from composer.H() is still the m0.k_2.a marker. No change check on
                    // focusedState guards it, unlike the clear callback below.
                    if (onFocusChanged == emptyValue) {
                        onFocusChanged = p8.d_2(focusedState, 8)
                        composer.c0(onFocusChanged)
                    }
                    val focusCallback = onFocusChanged as Function1<Any?, Any?>
                    composer.r(false)
                    // text and onTextChange go straight to the field, so the caller owns the text.
                    // This row keeps no text state of its own and only reports edits back through
                    // onTextChange.
                    c0.d1_2.d(text, onTextChange, androidx.compose.ui.focus.a_2.b(fieldModifier, focusCallback), false, false, textStyle, null, null, true,
                        0, 0, null, null, null, cursorBrush, null, composer, 100663296, 0, 48856)
                    // Closes the box before the optional clear button, so that button sits in the
                    // row beside the field rather than inside the box.
                    m8.z_2.C(composer, false, true, false, false)
                    composer.Q(-204332651)
                    // The clear callback wraps onTextChange. It is built anew when
                    // composer.h(onTextChange) returns true or the stored value is the m0.k_2.a
                    // marker.
                    if (text.length > 0) {
                        sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifierCompanion, 4f))
                        composer.Q(-1919401161)
                        val callbackChanged = composer.h(onTextChange)
                        var onClear = composer.H()
                        if (callbackChanged || onClear == emptyValue) {
                            onClear = t1.z0_2(2, onTextChange)
                            composer.c0(onClear)
                        }
                        val clearAction = onClear as () -> Unit
                        composer.r(false)
                        j0.v1.k(clearAction, androidx.compose.foundation.layout.c_2.l(modifierCompanion, iconSize), false, null, null, v8.l_2.l,
                            composer, 196656, 28)
                    }
                    m8.z_2.C(composer, false, false, true, false)
                    composer.r(false)
                }
            }
            // Authorization status row. Slots hold the uid state in first, the region code state
            // in second, the authorized flag in third and the account name in fourth, as the last
            // constructor stores them.
            9 -> {
                val composer = composerArg as m0.o
                val changed = (changedArg as Number).toInt()
                if ((changed and 0xb) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val modifierCompanion = y0.l_2.a
                    val rowModifier: y0.o = androidx.compose.foundation.layout.b_2.j(androidx.compose.foundation.layout.c_2.e(modifierCompanion,
                        1.0f), 16f, 14f)
                    val verticalAlignment = y0.b_2.u
                    // All four states are read through value. authorizedState.value is read again
                    // for each of the icon, the tint, the title, the subtitle and the region check
                    // rather than once.
                    val authorizedState: m0.j2_2<*> = third as m0.v0_2<*>
                    val accountNameState: m0.j2_2<*> = fourth as m0.v0_2<*>
                    val uidState: m0.j2_2<*> = first as m0.v0_2<*>
                    val regionState: m0.j2_2<*> = second as m0.v0_2<*>
                    composer.Q(693286680)
                    val rowPolicy = w.u0_2.a(w.i_2.a, verticalAlignment, composer)
                    composer.Q(-1323940314)
                    val rowHash = composer.P
                    val rowLocals = composer.n()
                    val nodeConstructor = t1.i_2.b
                    val rowContent = r1.x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(nodeConstructor)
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
                    m8.z_2.B(composer, rowContent, composer, 0, 2058660585)
                    // When authorized, the icon is ya.a_2.r() tinted primary; otherwise it is
                    // rc.a_2.q() tinted iconDisabled. Each tint branch opens its own Q key before
                    // the shared color lookup.
                    val statusIcon: i1.f_2 = if (authorizedState.value as Boolean) ya.a_2.r() else rc.a_2.q()
                    val iconTint: Long
                    if (authorizedState.value as Boolean) {
                        composer.Q(856950393)
                        composer.Q(-2042549896)
                        val colors = composer.k(LocalAppColors) as AppColors
                        composer.r(false)
                        iconTint = colors.primary
                        composer.r(false)
                    } else {
                        composer.Q(856950486)
                        composer.Q(-2042549896)
                        val colors = composer.k(LocalAppColors) as AppColors
                        composer.r(false)
                        iconTint = colors.iconDisabled
                        composer.r(false)
                    }
                    // The icon is sized from the spacing_xl dimension. A 12-unit gap separates it
                    // from the weighted text column.
                    j0.p2.b(statusIcon, null,
                        androidx.compose.foundation.layout.c_2.l(modifierCompanion, w4.q_2.i(R.dimen.spacing_xl, composer)), iconTint, composer,
                        48, 0)
                    sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(modifierCompanion, 12f))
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
                        composer.m(nodeConstructor)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(columnLocals, composer, setLocals)
                    if (composer.O || composer.H() != columnHash) {
                        m8.z_2.w(columnHash, composer, columnHash, setHash)
                    }
                    m8.z_2.B(composer, columnContent, composer, 0, 2058660585)
                    val title: String
                    // When authorized, the title is the account name, or a fixed fallback literal
                    // when the name is null. When not authorized, it is a different fixed literal
                    // whatever the name holds. The title is drawn at size 16 with the medium
                    // weight and textPrimary.
                    if (authorizedState.value as Boolean) {
                        title = (accountNameState.value as String?) ?: "\u5df2\u6388\u6743\u8fde\u63a5"
                    } else {
                        title = "\u672a\u6388\u6743"
                    }
                    val titleSize = ua.e_2.D(16)
                    val medium = g2.k_2.n
                    composer.Q(-2042549896)
                    val localColors = LocalAppColors
                    val titleColors = composer.k(localColors) as AppColors
                    composer.r(false)
                    t7_2.b(title, null, titleColors.textPrimary, titleSize, medium, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 199680,
                        0, 131026)
                    val uid = uidState.value as String?
                    composer.Q(1074589352)
                    // The subtitle formats the uid string resource with uid only when the flag is
                    // true and uid is non-null. Authorized with a null uid, or not authorized,
                    // both show the fixed literal instead.
                    val subtitle = if ((authorizedState.value as Boolean) && uid != null)
                        zd.t_2.J(R.string.xiaomi_uid, arrayOf<Any?>(uid), composer)
                    else
                        "\u8bf7\u5148\u6388\u6743\u767b\u5f55\u7c73\u5bb6\u8d26\u53f7"
                    composer.r(false)
                    val subtitleSize = ua.e_2.D(12)
                    composer.Q(-2042549896)
                    val subtitleColors = composer.k(localColors) as AppColors
                    composer.r(false)
                    t7_2.b(subtitle, null, subtitleColors.textTertiary, subtitleSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0,
                        131058)
                    // Closes the text column, so the region text below is emitted in the row after
                    // the column.
                    m8.z_2.C(composer, false, true, false, false)
                    val regionCode = regionState.value as String?
                    composer.Q(-873021740)
                    // The region line appears only when authorized and the region code is
                    // non-null. The code is matched against each entry of the region enum and
                    // shown by that entry's displayName. When nothing matches, the raw code is
                    // shown, so a code "zz" with no matching entry displays "zz".
                    if ((authorizedState.value as Boolean) && regionCode != null) {
                        val region = XiaomiRegion.entries.firstOrNull { it.code == regionCode }
                        val displayName = region?.displayName ?: regionCode
                        val regionSize = ua.e_2.D(12)
                        composer.Q(-2042549896)
                        val regionColors = composer.k(LocalAppColors) as AppColors
                        composer.r(false)
                        t7_2.b(displayName, null, regionColors.textTertiary, regionSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                            composer, 3072, 0, 131058)
                    }
                    m8.z_2.C(composer, false, false, true, false)
                    composer.r(false)
                }
            }
            else -> {
                // Every variant other than 0 to 9 forwards the slots as a callback, a y0.o, an
                // o0.g_2 and a two-argument content function.
                val composer = composerArg as m0.o
                u9.a_2.c(first as () -> Unit, second as y0.o, third as o0.g_2, fourth as Function2<Any?, Any?, Any?>, composer, m0.p_2.S(1))
            }
        }
        return Unit
    }

    /**
     * Variant 3: navController, content, onBack and model occupy first to fourth in that order.
     */
    constructor(
        navController: e4.p_2,
        content: Function2<Any?, Any?, Any?>,
        onBack: () -> Unit,
        model: RNAppManagementViewModel,
        flags: Int
    ) : super(2) {
        variant = 3
        first = navController
        second = content
        third = onBack
        fourth = model
    }

    /**
     * Stores the four values in order and takes variant as given, with no range check. It is the
     * only way to create variants 2 and 4 to 7, or any value that reaches the else branch.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, flags: Int, variant: Int) : super(2) {
        this.variant = variant
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Variant 1: title and message, then the confirm and dismiss callbacks, in the order
     * ConfirmDialog receives them.
     */
    constructor(title: String, message: String, onConfirm: () -> Unit, onDismiss: () -> Unit, flags: Int) : super(2) {
        variant = 1
        first = title
        second = message
        third = onConfirm
        fourth = onDismiss
    }

    /**
     * Variant 8 stores placeholder in fourth and focusedState in third, the reverse of the
     * parameter order. invoke reads them the same way, so both places must change together.
     */
    constructor(text: String, onTextChange: (String) -> Unit, placeholder: String, focusedState: m0.v0_2<*>) : super(2) {
        variant = 8
        first = text
        second = onTextChange
        fourth = placeholder
        third = focusedState
    }

    /**
     * Variant 9 puts uid and region in first and second, and the authorized flag and account name
     * in third and fourth, matching the casts in invoke.
     */
    constructor(
        authorizedState: m0.v0_2<*>,
        accountNameState: m0.v0_2<*>,
        uidState: m0.v0_2<*>,
        regionState: m0.v0_2<*>
    ) : super(2) {
        variant = 9
        third = authorizedState
        fourth = accountNameState
        first = uidState
        second = regionState
    }
}
