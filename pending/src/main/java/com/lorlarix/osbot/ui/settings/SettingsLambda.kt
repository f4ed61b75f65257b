/*
 * Packs up to five captured values and an integer selector into one two-argument function object,
 * so one class can stand in for several settings-screen bodies and one callback. Each secondary
 * constructor fixes the selector and places its arguments in the five slots; kinds 0, 1, 2 and 6
 * are reachable only through the primary constructor. On each call, invoke branches on kind and
 * casts the slots back to the types that branch expects, so a slot holding another type fails with
 * a ClassCastException at call time rather than at construction. Every branch except kind 6 treats
 * its arguments as a composer and an Int; kind 6 takes a SpecFilterRules and a DeviceSpecOverride
 * instead, and every branch returns Unit.
 */
package com.lorlarix.osbot.ui.settings

import android.graphics.Bitmap
import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.LayoutWeightElement
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceSpecOverride
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules
import com.lorlarix.osbot.ui.chat.ChatViewModel
import app.call.ui.c7_2
import app.call.ui.e4_2
import app.call.ui.l5_2
import app.call.ui.t7_2
import app.call.ui.v7_2
import app.call.ui.x7_2

/**
 * Composable bodies and callbacks shared by the settings screens; [kind] selects which one runs.
 */
class SettingsLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val kind: Int,
) : kotlin.jvm.internal.Lambda<Any?>(2), (Any?, Any?) -> Any? {

    /**
     * Builds kind 3, storing the three strings, the action and the model in parameter order; the
     * kind 3 branch reads the slots back in that same order and passes them straight to ya.a_2.a.
     */
    constructor(
        firstText: String,
        secondText: String,
        thirdText: String,
        onAction: () -> Unit,
        model: ChatViewModel,
        flags: Int,
    ) : this(first = firstText, second = secondText, third = thirdText, fourth = onAction, fifth = model, kind = 3)

    /**
     * Builds kind 8, which has no branch of its own and so runs the else branch; that branch casts
     * first to fifth in exactly this order, so the slot layout here and there must change
     * together.
     */
    constructor(
        firstText: String,
        secondText: String,
        entry: v8.r2_2,
        detail: l8.j0_2,
        onAction: () -> Unit,
        flags: Int,
    ) : this(first = firstText, second = secondText, third = entry, fourth = detail, fifth = onAction, kind = 8)

    /**
     * Builds kind 7, but not in parameter order: showVendorItems goes into the second slot and the
     * property, action and event levels shift to the third, fourth and fifth. The kind 7 branch
     * reads the slots back with this same mapping, so reordering either side alone would put a
     * Boolean state where an m0.z0_2 is cast, or the reverse.
     */
    constructor(
        serviceLevel: m0.z0_2,
        propertyLevel: m0.z0_2,
        actionLevel: m0.z0_2,
        eventLevel: m0.z0_2,
        showVendorItems: m0.v0_2,
    ) : this(
        first = serviceLevel,
        second = showVendorItems,
        third = propertyLevel,
        fourth = actionLevel,
        fifth = eventLevel,
        kind = 7,
    )

    /**
     * Builds kind 5 with offsetState in the second slot and scaleState in the third, the reverse
     * of their parameter order; the kind 5 branch casts second to m0.v0_2 and third to m0.y0_2 to
     * match. The first slot is read twice in that branch, so the gesture block and the close
     * button get the same onDismiss function.
     */
    constructor(
        onDismiss: () -> Unit,
        scaleState: m0.y0_2,
        offsetState: m0.v0_2,
        bitmap: Bitmap,
        zoomState: u.r_2,
    ) : this(first = onDismiss, second = offsetState, third = scaleState, fourth = bitmap, fifth = zoomState, kind = 5)

    /**
     * Builds kind 4 with slots in parameter order; the third slot must be a three-argument
     * function, because the kind 4 branch casts it to that type before forwarding it.
     */
    constructor(
        firstAction: () -> Unit,
        secondAction: () -> Unit,
        content: (Any?, Any?, Any?) -> Any?,
        thirdAction: () -> Unit,
        model: ChatViewModel,
        flags: Int,
    ) : this(first = firstAction, second = secondAction, third = content, fourth = thirdAction, fifth = model, kind = 4)

    /**
     * Reads emptyValue and modifier once per call and shares them across all branches: emptyValue
     * is what each remembered-value lookup is compared with, and modifier is the base of every
     * layout modifier built below.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val emptyValue = m0.k_2.a
        val modifier = y0.l_2.a
        when (kind) {
            0 -> {
                // Column with three text fields; the last one can hide its text
                val composer = p1 as m0.o
                val changed = (p2 as Number).toInt()
                // Masking with 0xB keeps bits 0, 1 and 3, and the first branch is taken only when
                // the result is exactly 2 and composer.z() is true. For example changed = 6 gives
                // 6 and 11 = 2, so z() decides; changed = 1 gives 1, so the fields are always
                // emitted.
                if ((changed and 0xB) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The spacing_m dimension becomes the column's arrangement through w.f_2, so
                    // the gap between the three fields follows that resource.
                    val spacing = w4.q_2.i(R.dimen.spacing_m, composer)
                    val arrangement = w.f_2(spacing)
                    // Kind 0 expects a SettingsFormState in the first slot and four m0.v0_2 states
                    // after it: three field values, then the visibility flag for the third field.
                    val formState = this.first as SettingsFormState
                    val valueState1 = this.second as m0.v0_2
                    val valueState2 = this.third as m0.v0_2
                    val valueState3 = this.fourth as m0.v0_2
                    val visibleState = this.fifth as m0.v0_2
                    composer.Q(-483455358)
                    val columnPolicy = w.r_2.a(arrangement, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val columnKey = composer.P
                    val columnLocals = composer.n()
                    val factory = t1.i_2.b
                    val columnContent = r1.x0_2.h(modifier)
                    composer.T()
                    // T(), then m(factory) when composer.O is true or f0() otherwise, then the two
                    // m0.p_2.Q calls with t1.i_2.e and t1.i_2.d, then the key check: every column,
                    // row and box in this method follows this same sequence, so a new node should
                    // copy it whole.
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(columnPolicy, composer, t1.i_2.e)
                    m0.p_2.Q(columnLocals, composer, t1.i_2.d)
                    val setCompoundKey = t1.i_2.f
                    // The compound key goes through m8.z_2.w only when composer.O is true or the
                    // value read back by H() differs from columnKey.
                    if (composer.O || composer.H() != columnKey) {
                        m8.z_2.w(columnKey, composer, columnKey, setCompoundKey)
                    }
                    m8.z_2.x(0, columnContent, m0.t1_2(composer), composer, 2058660585)
                    val value1 = valueState1.value as String
                    // Only the first field receives formState.isEditable in this argument
                    // position; the second and third calls pass the literal false there.
                    val enabled = formState.isEditable
                    val fieldModifier1 = androidx.compose.foundation.layout.c_2.e(modifier, 1f)
                    composer.Q(-352199364)
                    // The handler is built lazily: H() is read, and only when it equals emptyValue
                    // is a new c0.o built around valueState1 and passed to c0; otherwise the value
                    // read back is cast and used as is.
                    var remembered1 = composer.H()
                    if (remembered1 == emptyValue) {
                        remembered1 = c0.o(valueState1, 2)
                        composer.c0(remembered1)
                    }
                    // The cast checks only that the object is a one-argument function; the String
                    // parameter type is erased, so a mismatch would show up only when the handler
                    // runs.
                    val onValueChange1 = remembered1 as (String) -> Unit
                    composer.r(false)
                    e4_2.a(
                        value1,
                        onValueChange1,
                        fieldModifier1,
                        enabled,
                        false,
                        null,
                        SettingsComposableLambdas.firstFieldLabel,
                        SettingsComposableLambdas.firstFieldPlaceholder,
                        null, null, null, null, null,
                        true, 0, 0, null, null, null,
                        composer,
                        14156208,
                        12582912,
                        8257328,
                    )
                    val value2 = valueState2.value as String
                    val fieldModifier2 = androidx.compose.foundation.layout.c_2.e(modifier, 1f)
                    composer.Q(-352198908)
                    var remembered2 = composer.H()
                    if (remembered2 == emptyValue) {
                        // Same lazy pattern as the first field, with valueState2 and the number 3
                        // instead of valueState1 and 2; each field keeps its own state and number
                        // pairing.
                        remembered2 = c0.o(valueState2, 3)
                        composer.c0(remembered2)
                    }
                    val onValueChange2 = remembered2 as (String) -> Unit
                    composer.r(false)
                    e4_2.a(
                        value2,
                        onValueChange2,
                        fieldModifier2,
                        false, false, null,
                        SettingsComposableLambdas.secondFieldLabel,
                        null, null, null, null, null, null,
                        true, 0, 0, null, null, null,
                        composer,
                        1573296,
                        12582912,
                        8257464,
                    )
                    val value3 = valueState3.value as String
                    // visibleState true selects h2.d0_2.k, false builds a new h2.q_2; the third
                    // field gets this as its transformation, and SettingsIconLambda below captures
                    // the same visibleState, so the icon and the transformation read one shared
                    // state.
                    val transformation: h2.e0_2 = if (visibleState.value as Boolean) {
                        h2.d0_2.k
                    } else {
                        h2.q_2()
                    }
                    val keyboardOptions = c0.f1_2(7, 27)
                    val fieldModifier3 = androidx.compose.foundation.layout.c_2.e(modifier, 1f)
                    composer.Q(-352198584)
                    var remembered3 = composer.H()
                    if (remembered3 == emptyValue) {
                        remembered3 = c0.o(valueState3, 4)
                        composer.c0(remembered3)
                    }
                    val onValueChange3 = remembered3 as (String) -> Unit
                    composer.r(false)
                    // The third field adds three things the others lack: an icon slot built by
                    // u0.f_2.b from SettingsIconLambda(visibleState, 1), the transformation chosen
                    // above, and keyboardOptions.
                    e4_2.a(
                        value3,
                        onValueChange3,
                        fieldModifier3,
                        false, false, null,
                        SettingsComposableLambdas.passwordFieldLabel,
                        null,
                        u0.f_2.b(composer, 411958764, SettingsIconLambda(visibleState, 1)),
                        null, transformation,
                        keyboardOptions,
                        null, true, 0, 0, null, null, null,
                        composer,
                        806879664,
                        12779520,
                        8207800,
                    )
                    // Every non-skipped path through kinds 0, 2, 5 and 7 ends with this same
                    // m8.z_2.C(composer, false, true, false, false) call.
                    m8.z_2.C(composer, false, true, false, false)
                }
                return Unit
            }
            // Kind 1 uses its first slot as a controller twice: together with the third and fourth
            // slots it builds the a1.e_2 value given to m0.p_2.e, and then it is the first
            // argument to w4.q_2.a alongside the second slot and a SettingsNavLambda with selector
            // 14 that also captures the fifth slot.
            1 -> {
                val composer = p1 as m0.o
                val changed = (p2 as Number).toInt()
                val controller = this.first as e4.k_2
                if ((changed and 0xB) == 2 && composer.z()) {
                    composer.L()
                } else {
                    m0.p_2.e(controller, a1.e_2(this.third as w0.q_2, controller, this.fourth as f4.m_2, 9), composer)
                    w4.q_2.a(
                        controller,
                        this.second as v0.c_2,
                        u0.f_2.b(composer, -497631156, SettingsNavLambda(14, this.fifth as f4.l_2, controller)),
                        composer,
                        456,
                    )
                }
                return Unit
            }
            2 -> {
                // Bottom sheet column: drag handle box with sheet semantics, then the sheet content
                val composer = p1 as m0.o
                val changed = (p2 as Number).toInt()
                // Unlike the other branches this one masks with 3, not 0xB, so bit 3 is ignored:
                // changed = 10 gives 10 and 3 = 2 here, whereas 10 and 11 = 10 would never reach
                // z() elsewhere.
                if ((changed and 3) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val columnModifier = androidx.compose.foundation.layout.c_2.e(modifier, 1f)
                    val dragHandle = this.first as u0.a_2
                    val bottomSheetState = this.second as l5_2
                    val onDismiss = this.third as () -> Unit
                    val scope = this.fourth as ie.e_2
                    val sheetContent = this.fifth as u0.a_2
                    composer.Q(-483455358)
                    val columnPolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                    composer.Q(-1323940314)
                    val columnKey = composer.P
                    val columnLocals = composer.n()
                    val factory = t1.i_2.b
                    val columnContent = r1.x0_2.h(columnModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    m0.p_2.Q(columnLocals, composer, setLocals)
                    val setCompoundKey = t1.i_2.f
                    if (composer.O || composer.H() != columnKey) {
                        m8.z_2.w(columnKey, composer, columnKey, setCompoundKey)
                    }
                    m8.z_2.B(composer, columnContent, composer, 0, 2058660585)
                    composer.Q(-11289086)
                    // All three descriptions are read on every pass, because they take part both
                    // in the invalid check and in building the semantics block.
                    val collapseDesc = j0.v1.F(R.string.m3c_bottom_sheet_collapse_description, composer)
                    val dragHandleDesc = j0.v1.F(R.string.m3c_bottom_sheet_dismiss_description, composer)
                    val expandDesc = j0.v1.F(R.string.m3c_bottom_sheet_expand_description, composer)
                    val horizontalCenter = y0.b_2.x
                    val alignment = HorizontalAlignElement(horizontalCenter)
                    composer.Q(-11288530)
                    // Uses or instead of ||, so all six calls run on every pass. If any returns
                    // true the semantics block is rebuilt even though a stored one exists, unlike
                    // the kind 0 handlers, which are built only when emptyValue comes back.
                    val invalid = composer.f(bottomSheetState) or composer.f(dragHandleDesc) or
                        composer.f(onDismiss) or composer.f(expandDesc) or composer.h(scope) or
                        composer.f(collapseDesc)
                    var rememberedSemantics = composer.H()
                    if (invalid || rememberedSemantics == emptyValue) {
                        // Argument order differs from read order: the dismiss text comes second,
                        // then expand, then collapse; swapping them would attach the wrong text to
                        // each action.
                        rememberedSemantics = j0.g1_2(
                            bottomSheetState,
                            dragHandleDesc,
                            expandDesc,
                            collapseDesc,
                            onDismiss,
                            scope,
                            1,
                        )
                        composer.c0(rememberedSemantics)
                    }
                    val semanticsBlock = rememberedSemantics as (Any?) -> Unit
                    composer.r(false)
                    // The handle box's modifier joins the horizontal-center alignment element with
                    // the remembered semantics block, and the true argument is passed along with
                    // them.
                    val handleModifier = z1.l_2.a(alignment, true, semanticsBlock)
                    composer.Q(733328855)
                    val boxPolicy = w.n_2.c(y0.b_2.k, false, composer)
                    composer.Q(-1323940314)
                    val boxKey = composer.P
                    val boxLocals = composer.n()
                    val boxContent = r1.x0_2.h(handleModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(boxLocals, composer, setLocals)
                    if (composer.O || composer.H() != boxKey) {
                        m8.z_2.w(boxKey, composer, boxKey, setCompoundKey)
                    }
                    m8.z_2.B(composer, boxContent, composer, 0, 2058660585)
                    // The box's only content is dragHandle; sheetContent is invoked after the
                    // following r calls, with w.s_2.a and 6, so it comes after the handle box as
                    // the comment above describes.
                    dragHandle.invoke(composer, 0)
                    composer.r(false)
                    composer.r(true)
                    composer.r(false)
                    composer.r(false)
                    composer.r(false)
                    sheetContent.invoke(w.s_2.a, composer, 6)
                    m8.z_2.C(composer, false, true, false, false)
                }
                return Unit
            }
            3 -> {
                // The incoming Int is cast but not forwarded and no skip check is made; ya.a_2.a
                // is called on every invocation with m0.p_2.S(1) as its last argument.
                val composer = p1 as m0.o
                (p2 as Number).toInt()
                ya.a_2.a(
                    this.first as String,
                    this.second as String,
                    this.third as String,
                    this.fourth as () -> Unit,
                    this.fifth as ChatViewModel,
                    composer,
                    m0.p_2.S(1),
                )
                return Unit
            }
            4 -> {
                // Same shape as kind 3: the five slots are forwarded in order to
                // com.facebook.imagepipeline.nativecode.b_2.b with m0.p_2.S(1), the third cast to
                // a three-argument function.
                val composer = p1 as m0.o
                (p2 as Number).toInt()
                com.facebook.imagepipeline.nativecode.b_2.b(
                    this.first as () -> Unit,
                    this.second as () -> Unit,
                    this.third as (Any?, Any?, Any?) -> Any?,
                    this.fourth as () -> Unit,
                    this.fifth as ChatViewModel,
                    composer,
                    m0.p_2.S(1),
                )
                return Unit
            }
            5 -> {
                // Full-screen bitmap preview with gestures and a close button
                val composer = p1 as m0.o
                val changed = (p2 as Number).toInt()
                val offsetState = this.second as m0.v0_2
                val scaleState = this.third as m0.y0_2
                val onDismiss = this.first as () -> Unit
                if ((changed and 0xB) == 2 && composer.z()) {
                    composer.L()
                } else {
                    // The translucent backdrop is built from c_2.c and an e1.t_2.b color, and it
                    // is the base modifier that the gesture block is attached to.
                    val background = androidx.compose.foundation.a_2.b(
                        androidx.compose.foundation.layout.c_2.c,
                        e1.t_2.b(0.9f, e1.t_2.b),
                        e1.e0_2.a,
                    )
                    composer.Q(2075180897)
                    // Only onDismiss is checked here; scaleState and offsetState are not, so a
                    // call with new state objects but the same onDismiss keeps the stored gesture
                    // block unless emptyValue is read back.
                    val invalid = composer.h(onDismiss)
                    var rememberedGestures = composer.H()
                    if (invalid || rememberedGestures == emptyValue) {
                        rememberedGestures = a9.m_2(scaleState, offsetState, onDismiss, null, 12)
                        composer.c0(rememberedGestures)
                    }
                    val gestureBlock = rememberedGestures as (Any?, Any?) -> Any?
                    composer.r(false)
                    // Unit is the key passed with the gesture block to o1.a0_2.a, so the key is
                    // the same value on every pass.
                    val boxModifier = o1.a0_2.a(background, Unit, gestureBlock)
                    val captureBitmap = this.fourth as Bitmap
                    val zoomState = this.fifth as u.r_2
                    val onClose = this.first as () -> Unit
                    composer.Q(733328855)
                    val boxPolicy = w.n_2.c(y0.b_2.k, false, composer)
                    composer.Q(-1323940314)
                    val boxKey = composer.P
                    val boxLocals = composer.n()
                    val factory = t1.i_2.b
                    val boxContent = r1.x0_2.h(boxModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(boxPolicy, composer, t1.i_2.e)
                    m0.p_2.Q(boxLocals, composer, t1.i_2.d)
                    val setCompoundKey = t1.i_2.f
                    if (composer.O || composer.H() != boxKey) {
                        m8.z_2.w(boxKey, composer, boxKey, setCompoundKey)
                    }
                    m8.z_2.x(0, boxContent, m0.t1_2(composer), composer, 2058660585)
                    val imageBitmap = e1.f_2(captureBitmap)
                    val imageModifier = androidx.compose.foundation.layout.c_2.e(modifier, 1f)
                    val center = y0.b_2.o
                    val boxScope = androidx.compose.foundation.layout.a_2.a
                    // The image modifier is first aligned to y0.b_2.o inside the box scope, then
                    // combined with zoomState through gestures.b_2.b.
                    val transformModifier = androidx.compose.foundation.gestures.b_2.b(
                        boxScope.a(imageModifier, center),
                        zoomState,
                    )
                    composer.Q(-1099060191)
                    // The layer block is built from scaleState and offsetState only when
                    // emptyValue is read back, with no invalid check, so it stays tied to the
                    // state objects seen on first build.
                    var rememberedLayer = composer.H()
                    if (rememberedLayer == emptyValue) {
                        rememberedLayer = m8.v_2(scaleState, offsetState, 1)
                        composer.c0(rememberedLayer)
                    }
                    val layerBlock = rememberedLayer as (Any?) -> Unit
                    composer.r(false)
                    // The bitmap, converted by e1.f_2, is drawn with the transform modifier plus
                    // the layer block, so both zoomState and the two captured states feed into how
                    // it is drawn.
                    zd.t_2.e(
                        imageBitmap,
                        androidx.compose.ui.graphics.a_2.a(transformModifier, layerBlock),
                        r1.i_2.b,
                        composer,
                    )
                    // The close button calls the same first-slot function as the dismiss gesture;
                    // its modifier is aligned to y0.b_2.m in the box scope and given 16f through
                    // b_2.i.
                    j0.v1.k(
                        onClose,
                        androidx.compose.foundation.layout.b_2.i(boxScope.a(modifier, y0.b_2.m), 16f),
                        false, null, null,
                        m8.k_2.a,
                        composer, 196608, 28,
                    )
                    m8.z_2.C(composer, false, true, false, false)
                }
                return Unit
            }
            // Kind 6 is a callback rather than content. It sets the second slot's state to false
            // before calling de.i0_2.v with the scope from the first slot and a c0.v_2 built from
            // the device, the rules and the states in slots three to five, so that state is
            // already false even if the call throws.
            6 -> {
                val rules = p1 as SpecFilterRules
                val device = p2 as DeviceSpecOverride
                (this.second as m0.v0_2).value = false
                val scope = this.first as ie.e_2
                de.i0_2.v(
                    scope,
                    null,
                    null,
                    c0.v_2(
                        device,
                        rules,
                        this.third as m0.v0_2,
                        this.fourth as m0.v0_2,
                        this.fifth as m0.v0_2,
                        null,
                    ),
                    3,
                )
                return Unit
            }
            7 -> {
                // Spec filter levels and the vendor-specific items switch
                val composer = p1 as m0.o
                val changed = (p2 as Number).toInt()
                if ((changed and 0xB) == 2 && composer.z()) {
                    composer.L()
                } else {
                    val arrangement = w.f_2(16f)
                    val serviceLevel = this.first as m0.z0_2
                    val propertyLevel = this.third as m0.z0_2
                    val actionLevel = this.fourth as m0.z0_2
                    val eventLevel = this.fifth as m0.z0_2
                    val showVendorItems = this.second as m0.v0_2
                    composer.Q(-483455358)
                    val alignStart = y0.b_2.w
                    val columnPolicy = w.r_2.a(arrangement, alignStart, composer)
                    composer.Q(-1323940314)
                    val columnKey = composer.P
                    val columnLocals = composer.n()
                    val factory = t1.i_2.b
                    val columnContent = r1.x0_2.h(modifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.f0()
                    }
                    val setMeasurePolicy = t1.i_2.e
                    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
                    val setLocals = t1.i_2.d
                    m0.p_2.Q(columnLocals, composer, setLocals)
                    val setCompoundKey = t1.i_2.f
                    if (composer.O || composer.H() != columnKey) {
                        m8.z_2.w(columnKey, composer, columnKey, setCompoundKey)
                    }
                    m8.z_2.B(composer, columnContent, composer, 0, 2058660585)
                    val typography = x7_2.a
                    // The description text takes style l from the v7_2 read through
                    // composer.k(typography) and color d from the x8.a_2 read through
                    // composer.k(appColors).
                    val descriptionStyle = (composer.k(typography) as v7_2).l
                    composer.Q(-2042549896)
                    val appColors = x8.c_2.c
                    val descriptionColors = composer.k(appColors) as x8.a_2
                    composer.r(false)
                    // The description is a fixed string literal rather than a string resource, so
                    // it does not change with the resource locale.
                    t7_2.b(
                        "\u8bbe\u7f6e\u5404\u7c7b\u578b\u5143\u7d20\u7684\u6700\u4f4e\u7ea7\u522b\uff0c\u4f4e\u4e8e\u8be5\u7ea7\u522b\u7684\u5143\u7d20\u5c06\u88ab\u8fc7\u6ee4",
                        null, descriptionColors.d, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        descriptionStyle, composer, 6, 0, 65530,
                    )
                    val serviceTitle = zd.t_2.I(R.string.spec_filter_service_level, composer)
                    // The four level rows share one pattern: a title resource, the current value
                    // from d() on the row's m0.z0_2, a handler from m8.g0 built only when
                    // emptyValue is read back, and a bc.e_2.d call with 384. The m8.g0 numbers run
                    // 3, 4, 5 and 6 for service, property, action and event, and each row keeps
                    // its own state and number together.
                    val serviceValue = serviceLevel.d()
                    composer.Q(-2007055302)
                    var rememberedService = composer.H()
                    if (rememberedService == emptyValue) {
                        rememberedService = m8.g0(serviceLevel, 3)
                        composer.c0(rememberedService)
                    }
                    // As in kind 0, only the function arity is checked by this cast; the Int
                    // parameter type is erased.
                    val onServiceChange = rememberedService as (Int) -> Unit
                    composer.r(false)
                    bc.e_2.d(serviceTitle, serviceValue, onServiceChange, composer, 384)
                    val propertyTitle = zd.t_2.I(R.string.spec_filter_property_level, composer)
                    val propertyValue = propertyLevel.d()
                    composer.Q(-2007055059)
                    var rememberedProperty = composer.H()
                    if (rememberedProperty == emptyValue) {
                        rememberedProperty = m8.g0(propertyLevel, 4)
                        composer.c0(rememberedProperty)
                    }
                    val onPropertyChange = rememberedProperty as (Int) -> Unit
                    composer.r(false)
                    bc.e_2.d(propertyTitle, propertyValue, onPropertyChange, composer, 384)
                    val actionTitle = zd.t_2.I(R.string.spec_filter_action_level, composer)
                    val actionValue = actionLevel.d()
                    composer.Q(-2007054819)
                    var rememberedAction = composer.H()
                    if (rememberedAction == emptyValue) {
                        rememberedAction = m8.g0(actionLevel, 5)
                        composer.c0(rememberedAction)
                    }
                    val onActionChange = rememberedAction as (Int) -> Unit
                    composer.r(false)
                    bc.e_2.d(actionTitle, actionValue, onActionChange, composer, 384)
                    val eventTitle = zd.t_2.I(R.string.spec_filter_event_level, composer)
                    val eventValue = eventLevel.d()
                    composer.Q(-2007054583)
                    var rememberedEvent = composer.H()
                    if (rememberedEvent == emptyValue) {
                        rememberedEvent = m8.g0(eventLevel, 6)
                        composer.c0(rememberedEvent)
                    }
                    val onEventChange = rememberedEvent as (Int) -> Unit
                    composer.r(false)
                    bc.e_2.d(eventTitle, eventValue, onEventChange, composer, 384)
                    // j0.v1.d gets the base modifier padded through b_2.k with the spacing_xs
                    // dimension and sits between the level rows and the vendor-items row.
                    j0.v1.d(
                        androidx.compose.foundation.layout.b_2.k(
                            modifier,
                            0f,
                            w4.q_2.i(R.dimen.spacing_xs, composer),
                            1,
                        ),
                        0f, 0L, composer, 0, 6,
                    )
                    val rowModifier = androidx.compose.foundation.layout.c_2.e(modifier, 1f)
                    val centerVertically = y0.b_2.u
                    composer.Q(693286680)
                    // The row uses w.i_2.a with vertical centering and is followed by a nested
                    // column that receives the weight element below as its modifier.
                    val rowPolicy = w.u0_2.a(w.i_2.a, centerVertically, composer)
                    composer.Q(-1323940314)
                    val rowKey = composer.P
                    val rowLocals = composer.n()
                    val rowContent = r1.x0_2.h(rowModifier)
                    composer.T()
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(rowLocals, composer, setLocals)
                    if (composer.O || composer.H() != rowKey) {
                        m8.z_2.w(rowKey, composer, rowKey, setCompoundKey)
                    }
                    m8.z_2.B(composer, rowContent, composer, 0, 2058660585)
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // The weight element is built with 1.0f and true, and it becomes the modifier
                    // of the inner text column, so that column's width comes from the weight
                    // rather than from its text.
                    val weight: LayoutWeightElement = m8.z_2.f(1.0f, true, composer, -483455358)
                    val textPolicy = w.r_2.a(w.i_2.c, alignStart, composer)
                    composer.Q(-1323940314)
                    val textKey = composer.P
                    val textLocals = composer.n()
                    val textContent = r1.x0_2.h(weight)
                    composer.T()
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.f0()
                    }
                    m0.p_2.Q(textPolicy, composer, setMeasurePolicy)
                    m0.p_2.Q(textLocals, composer, setLocals)
                    if (composer.O || composer.H() != textKey) {
                        m8.z_2.w(textKey, composer, textKey, setCompoundKey)
                    }
                    m8.z_2.B(composer, textContent, composer, 0, 2058660585)
                    val titleStyle = (composer.k(typography) as v7_2).n
                    composer.Q(-2042549896)
                    val titleColors = composer.k(appColors) as x8.a_2
                    composer.r(false)
                    // The title is another fixed literal, in style n with color d, while the hint
                    // below comes from R.string.spec_filter_custom_hint in style l with color e.
                    t7_2.b(
                        "\u663e\u793a\u5382\u5546\u79c1\u6709\u9879",
                        null, titleColors.d, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        titleStyle, composer, 6, 0, 65530,
                    )
                    val hint = zd.t_2.I(R.string.spec_filter_custom_hint, composer)
                    val hintStyle = (composer.k(typography) as v7_2).l
                    composer.Q(-2042549896)
                    val hintColors = composer.k(appColors) as x8.a_2
                    composer.r(false)
                    t7_2.b(
                        hint,
                        null, hintColors.e, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        hintStyle, composer, 0, 0, 65530,
                    )
                    // This branch opens three nested nodes, the outer column, the row and the
                    // inner text column, and has three m8.z_2.C calls: this one after the texts,
                    // and two more after the switch.
                    m8.z_2.C(composer, false, true, false, false)
                    // The switch shows showVendorItems and gets a p8.d_2 handler built around that
                    // same state with the number 10, only when emptyValue is read back; reading
                    // and writing therefore share one state.
                    val checked = showVendorItems.value as Boolean
                    composer.Q(2116225963)
                    var rememberedToggle = composer.H()
                    if (rememberedToggle == emptyValue) {
                        rememberedToggle = p8.d_2(showVendorItems, 10)
                        composer.c0(rememberedToggle)
                    }
                    val onCheckedChange = rememberedToggle as (Boolean) -> Unit
                    composer.r(false)
                    c7_2.a(checked, onCheckedChange, null, false, null, null, composer, 48, 124)
                    m8.z_2.C(composer, false, true, false, false)
                    m8.z_2.C(composer, false, true, false, false)
                }
                return Unit
            }
            else -> {
                // Any kind outside 0 to 7 runs this branch, including 8 from its secondary
                // constructor. A kind whose slots hold other types fails at the first cast, and
                // the callee gets m0.p_2.S(24577) instead of the incoming Int.
                val composer = p1 as m0.o
                (p2 as Number).toInt()
                bg.e_2.F(
                    this.first as String,
                    this.second as String,
                    this.third as v8.r2_2,
                    this.fourth as l8.j0_2,
                    this.fifth as () -> Unit,
                    composer,
                    m0.p_2.S(24577),
                )
                return Unit
            }
        }
    }
}
