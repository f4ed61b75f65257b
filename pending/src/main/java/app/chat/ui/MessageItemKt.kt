/*
 * Renders one chat message as a vertical column: an optional reasoning section, then the message
 * text in a clickable box and row, then optional detail content, then a card for each tool call
 * followed by that call's images. Two state holders start as null at the top and are shared.
 * imagePreviewState is handed to every image's click callback, and while it holds a non-null
 * String it drives u9.a_2.a. dialogState is handed to the text and tool-call callbacks, and while
 * it is non-null it drives a j0.a0_2.a dialog. A packed flag word built from changed, checked
 * together with composer.z(), decides whether the body runs or only composer.L() is called; slices
 * of that word are forwarded to child calls.
 */
package app.chat.ui

import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.ToolCall

/**
 * Declared at top level, so every MessageItem call shares one style object; only the message
 * text's MarkdownText call uses it.
 */
val messageTextStyle = b2.a0_2(0L, ua.e_2.D(16), g2.k_2(330), null, 0L, ua.e_2.D(26), 16646137)

val regularFontWeight = g2.k_2(450)

fun MessageItem(
    message: Message,
    showDetails: Boolean,
    onSelect: sd.a_2,
    multipleEnabled: Boolean,
    onItemSelected: sd.a_2,
    composer: m0.o,
    changed: Int
) {
    val statePolicy = m0.q0_2.o
    val noChanges: Int = 0
    kotlin.jvm.internal.i_2.f(message, "message")
    composer.R(937506470)

    // Change flags for each parameter, used to skip recomposition when nothing changed
    var dirty: Int
    // Each parameter owns a 3-bit slot of changed: message 0xe, showDetails 0x70, onSelect 0x380,
    // multipleEnabled 0x1c00 and onItemSelected 0xe000. When a slot arrives as zero, it is filled
    // by asking composer (f, g or h) about the value: true sets the slot's middle bit (4, 32, 256,
    // ...) and false sets its low bit (2, 16, 128, ...). A non-zero slot is kept as it came in
    // changed.
    if ((changed and 0xe) == 0) {
        dirty = (if (composer.f(message)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.g(showDetails)) 32 else 16)
    }
    if ((changed and 0x380) == 0) {
        dirty = dirty or (if (composer.h(onSelect)) 256 else 128)
    }
    if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (composer.g(multipleEnabled)) 2048 else 1024)
    }
    if ((0xe000 and changed) == 0) {
        dirty = dirty or (if (composer.h(onItemSelected)) 16384 else 8192)
    }
    // modifier is not a parameter but the fixed y0.l_2.a. Its slot, 0x70000, is still read from
    // changed and, when zero, filled with 131072 or 65536 from composer.f(modifier).
    val modifierFlags = 0x70000 and changed
    val modifier = y0.l_2.a
    val dirtyFlags = if (modifierFlags == 0) dirty or (if (composer.f(modifier)) 131072 else 65536) else dirty

    // 74898 is 2+16+128+1024+8192+65536, the low value of every slot. The mask keeps bit 0 plus
    // the first and third bit of each slot. Example: if changed is 0 and every f/g/h check returns
    // false, dirtyFlags is 74898 and the test depends only on composer.z(). If composer.f(message)
    // returns true instead, slot one holds 4, its bit 1 is clear, the masked value becomes 74896,
    // and the full body runs.
    if ((dirtyFlags and 0x5b6db) == 74898 && composer.z()) {
        composer.L()
    } else {
        // Clipboard, platform service and context are used only by the text box's click handler;
        // context also goes to the dialog's first content lambda.
        val clipboard = composer.k(u1.h1_2.d) as u1.c1_2
        val context = composer.k(u1.s0_2.b) as Context
        val platformService = composer.k(u1.h1_2.f) as c1.f_2

        // Each holder is created with m0.p_2.I(null, statePolicy) and given to composer.c0 only
        // when the stored value equals emptyValue; otherwise the stored object is cast and used as
        // is.
        composer.Q(-29409110)
        var rememberedPreview = composer.H()
        val emptyValue = m0.k_2.a
        if (rememberedPreview == emptyValue) {
            rememberedPreview = m0.p_2.I(null, statePolicy)
            composer.c0(rememberedPreview)
        }
        val imagePreviewState = rememberedPreview as m0.v0_2
        var rememberedDialog = a7.b_2.e(-29408978, composer, false)
        if (rememberedDialog == emptyValue) {
            rememberedDialog = m0.p_2.I(null, statePolicy)
            composer.c0(rememberedDialog)
        }
        val dialogState = rememberedDialog as m0.v0_2
        composer.r(false)

        val value = imagePreviewState.value as String?
        composer.Q(-29408915)
        // The dismiss callback is built from imagePreviewState only when nothing is stored yet, so
        // every later pass reuses the same callback object.
        if (value != null) {
            composer.Q(2074993114)
            var rememberedDismiss = composer.H()
            if (rememberedDismiss == emptyValue) {
                rememberedDismiss = c0.p_2(imagePreviewState, 27)
                composer.c0(rememberedDismiss)
            }
            val onDismiss = rememberedDismiss as sd.a_2
            composer.r(false)
            u9.a_2.a(value, onDismiss, composer, 48)
        }
        composer.r(false)

        composer.Q(-29408619)
        // The dialog is shown only while dialogState holds a non-null String. Its title slot is
        // MessageItemSlots.dialogTitle, and two of its content lambdas are StateContentLambda
        // kinds 11 and 12 over the same dialogState.
        if ((dialogState.value as String?) != null) {
            composer.Q(-29408541)
            var rememberedDismiss = composer.H()
            if (rememberedDismiss == emptyValue) {
                rememberedDismiss = c0.p_2(dialogState, 28)
                composer.c0(rememberedDismiss)
            }
            val onDismiss = rememberedDismiss as sd.a_2
            composer.r(false)
            j0.a0_2.a(
                onDismiss, u0.f_2.b(composer, -1267164295, l8.d0_2(context, dialogState, 1)), null,
                u0.f_2.b(composer, 256598327, com.lorlarix.osbot.ui.settings.StateContentLambda(dialogState, 11)), MessageItemSlots.dialogTitle,
                u0.f_2.b(composer, -1752725036, com.lorlarix.osbot.ui.settings.StateContentLambda(dialogState, 12)), null, 0L, 0L, 0L, 0L,
                0.0f, null, composer, 1772598, 16276
            )
        }
        composer.r(false)

        val columnModifier = androidx.compose.foundation.layout.c_2.e(modifier, 1.0f)
        val startArrangement = w.i_2.a
        val spacing = w.f_2(12)
        composer.Q(-483455358)
        val columnPolicy = w.r_2.a(spacing, y0.b_2.w, composer)
        composer.Q(-1323940314)
        // The column node is set up in a fixed order: read the key hash and locals, build the
        // modifier content, call T, then m(nodeConstructor) if composer.O is true or f0 otherwise,
        // then set the policy and locals, and refresh the key hash when O is true or the stored
        // value differs. The box and the row below repeat this order with their own policy and
        // modifier.
        val columnKeyHash = composer.P
        val columnLocals = composer.n()
        val nodeConstructor = t1.i_2.b
        val columnContent = r1.x0_2.h(columnModifier)
        composer.T()
        if (composer.O) {
            composer.m(nodeConstructor)
        } else {
            composer.f0()
        }
        val setMeasurePolicy = t1.i_2.e
        m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
        val setLocals = t1.i_2.d
        m0.p_2.Q(columnLocals, composer, setLocals)
        val setKeyHash = t1.i_2.f
        if (composer.O || !kotlin.jvm.internal.i_2.a(composer.H(), columnKeyHash)) {
            ComposeGroups.updateCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
        }
        ComposeGroups.invokeModifierContent(composer, columnContent, composer, noChanges, 2058660585)

        // Reasoning/thinking collapsible section
        composer.Q(2074994931)
        val reasoningContent = message.reasoningContent
        // Reasoning is drawn only when it is non-null and be.u_2.P returns false for it; the same
        // P test on content gates the main text section.
        if (reasoningContent != null && !be.u_2.P(reasoningContent)) {
            // Shifting by 6 moves the multipleEnabled slot from bits 10-12 to bits 4-6 and the
            // onItemSelected slot from bits 13-15 to bits 7-9. Masking with 0x3f0 keeps only those
            // two slots, which line up with their second and third argument positions in vf.g_2.g.
            vf.g_2.g(message.reasoningContent, multipleEnabled, onItemSelected, null, composer, (dirtyFlags shr 6) and 0x3f0)
        }
        composer.r(false)

        // Main content
        if (!be.u_2.P(message.content)) {
            val remembered = ComposeGroups.startGroupsForRemember(composer, 2074995297, 2074995479)
            // A new interaction source is built only when the stored value is emptyValue;
            // otherwise the stored one is reused.
            val interactionSource = (if (remembered == emptyValue) ComposeGroups.rememberInteractionSource(composer) else remembered) as v.k_2
            composer.r(false)
            // A click on the text box runs ContextActionLambda kind 2 with the clipboard, message,
            // context and platform service read above.
            val clickableModifier = androidx.compose.foundation.a_2.f(
                modifier, interactionSource,
                com.lorlarix.osbot.ui.settings.ContextActionLambda(clipboard, message, context, platformService, 2), MessageClickDefaults.indication
            )
            composer.Q(733328855)
            val boxPolicy = w.n_2.c(y0.b_2.k, false, composer)
            composer.Q(-1323940314)
            val boxKeyHash = composer.P
            val boxLocals = composer.n()
            val boxContent = r1.x0_2.h(clickableModifier)
            composer.T()
            if (composer.O) {
                composer.m(nodeConstructor)
            } else {
                composer.f0()
            }
            m0.p_2.Q(boxPolicy, composer, setMeasurePolicy)
            m0.p_2.Q(boxLocals, composer, setLocals)
            if (composer.O || !kotlin.jvm.internal.i_2.a(composer.H(), boxKeyHash)) {
                ComposeGroups.updateCompositeKeyHash(boxKeyHash, composer, boxKeyHash, setKeyHash)
            }
            ComposeGroups.invokeModifierContent(composer, boxContent, composer, noChanges, 2058660585)
            composer.Q(693286680)
            val rowPolicy = w.u0_2.a(w.i_2.a, y0.b_2.t, composer)
            composer.Q(-1323940314)
            val rowKeyHash = composer.P
            val rowLocals = composer.n()
            val rowContent = r1.x0_2.h(modifier)
            composer.T()
            if (composer.O) {
                composer.m(nodeConstructor)
            } else {
                composer.f0()
            }
            m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
            m0.p_2.Q(rowLocals, composer, setLocals)
            if (composer.O || !kotlin.jvm.internal.i_2.a(composer.H(), rowKeyHash)) {
                ComposeGroups.updateCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
            }
            ComposeGroups.invokeModifierContent(composer, rowContent, composer, noChanges, 2058660585)
            val text = be.m_2.K0(message.content).toString()
            if (!(1.0f > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
            }
            // Weight 1.0 is passed as the text's modifier inside the row, next to the optional
            // detail content.
            val element = LayoutWeightElement(false, 1.0f)
            composer.Q(-2042549896)
            val colors = composer.k(x8.c_2.c) as x8.a_2
            composer.r(false)
            val textColor = colors.c
            composer.Q(-1260850614)
            var rememberedTextCallback = composer.H()
            if (rememberedTextCallback == emptyValue) {
                // The text action callback wraps dialogState (c0.o kind 20) and is built only
                // once, so the dialog can be reached from the text.
                rememberedTextCallback = c0.o(dialogState, 20)
                composer.c0(rememberedTextCallback)
            }
            val onTextAction = rememberedTextCallback as sd.c_2
            composer.r(false)
            MarkdownContent.MarkdownText(text, element, messageTextStyle, regularFontWeight, textColor, onTextAction, composer, 200064, 0)
            composer.Q(-418355857)
            // With showDetails true, zd.t_2.h is placed in the same row after the text rather than
            // below it.
            if (showDetails) {
                zd.t_2.h(null, composer, 0)
            }
            ComposeGroups.endGroups(composer, false, false, true, false)
            ComposeGroups.endGroups(composer, false, false, true, false)
            composer.r(false)
            composer.r(false)
        } else if (showDetails) {
            composer.Q(2074996577)
            zd.t_2.h(null, composer, 0)
            composer.r(false)
        } else {
            composer.Q(2074996618)
            composer.r(false)
        }

        // Tool calls rendering (if any)
        composer.Q(-29405263)
        val toolCalls: Collection<*>? = message.toolCalls
        // A null or empty list skips the whole loop. Each call's card and images sit inside one
        // group keyed by 2074997080, which is opened and closed even when the call has no images.
        if (toolCalls != null && !toolCalls.isEmpty()) {
            for (call: ToolCall in message.toolCalls!!) {
                composer.Q(-418355362)
                var rememberedCallCallback = composer.H()
                if (rememberedCallCallback == emptyValue) {
                    // Every tool call reuses the same group key and the same stored callback,
                    // which wraps dialogState (c0.o kind 21), just as the text callback does.
                    rememberedCallCallback = c0.o(dialogState, 21)
                    composer.c0(rememberedCallCallback)
                }
                val onCallAction = rememberedCallCallback as sd.c_2
                composer.r(false)
                // Shifting by 3 moves onSelect's slot from bits 7-9 to bits 4-6, matching
                // onSelect's position as the second argument. The constant 0x180 fills the third
                // slot.
                ToolCallComponents.ToolCallCardIfNeeded(call, onSelect, onCallAction, null, composer, ((dirtyFlags shr 3) and 0x70) or 0x180)
                composer.Q(2074997080)
                val images: Collection<*>? = call.images
                if (images != null && !images.isEmpty()) {
                    for (content: ImageContent in call.images!!) {
                        val base64Data = content.base64Data
                        composer.Q(-1260849669)
                        // The click callback is rebuilt whenever composer.f(content) reports a
                        // change, so each image's callback stays bound to its own content and to
                        // imagePreviewState.
                        val contentChanged = composer.f(content)
                        var rememberedImageClick = composer.H()
                        if (contentChanged || rememberedImageClick == emptyValue) {
                            rememberedImageClick = b1.b_2(26, content, imagePreviewState)
                            composer.c0(rememberedImageClick)
                        }
                        val onImageClick = rememberedImageClick as sd.a_2
                        composer.r(false)
                        rc.a_2.a(base64Data, onImageClick, null, composer, 0)
                    }
                }
                composer.r(false)
            }
        }
        ComposeGroups.endGroups(composer, false, false, true, false)
        composer.r(false)
    }
    // When composer.t() returns a scope, its d is set to e0.b_2 built from every parameter and the
    // original changed, not dirtyFlags.
    val scope = composer.t()
    if (scope != null) {
        scope.d = e0.b_2(message, showDetails, onSelect, multipleEnabled, onItemSelected, changed)
    }
}
