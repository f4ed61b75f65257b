package app.size

import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Trace
import android.util.Log
import android.view.View
import androidx.compose.foundation.BorderModifierNodeElement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.b_2
import androidx.compose.foundation.layout.c_2
import app.ui.lambda.m_2
import app.ui.lambda.u_2
import app.security.i_2
import app.security.x_2
import app.ui.compose2.s1_2
import app.ui.compose2.x1_2
import app.ui.compose2.y_2
import chatinput.ChatInputBarRestart
import chatinput.ChatInputCardContent
import chatinput.ChatInputDefaults
import app.listener.ComposeHelpers
import chatinput.DismissMessageAction
import chatinput.FocusChangeAction
import chatinput.HapticClickAction
import chatinput.HapticToggleAction
import chatinput.HintTextRestart
import chatinput.ImeFocusEffect
import chatinput.InputDecoration
import chatinput.InputFieldRestart
import chatinput.InputRowRestart
import chatinput.VoiceModeEffect
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ui.settings.ClickLambda
import com.lorlarix.osbot.ui.settings.FocusEffectLambda
import com.lorlarix.osbot.ui.settings.ListRestartLambda
import com.lorlarix.osbot.ui.settings.PressEffectLambda
import com.lorlarix.osbot.ui.settings.RestartLambda
import dialog.Dialogs
import e1.j0_2
import e1.l0_2
import e1.t_2
import gesture.PressToTalkGesture
import i1.f_2
import i1.g_2
import i1.k_2
import i1.n_2
import i1.o
import i1.v_2
import app.room.p_2
import app.call.ui.p2
import app.call.ui.s6_2
import app.call.ui.t7_2
import app.call.ui.v1
import app.call.ui.z4_2
import app.task.coroutine.q0_2
import app.task.coroutine.t1_2
import app.task.coroutine.v0_2
import app.task.coroutine.z0_2
import o1.a0_2
import r1.p0_2
import r1.r_2
import r1.x0_2
import reactnative.ReactNativeDefaults
import reactnative.ReactNativeManager
import theme.AppColorLocals
import app.theme.AppColors
import theme.Palette
import app.platform.h1_2
import app.platform.s0_2
import voice.ListeningState
import voice.RecognizingState
import voice.VoiceState
import app.layout.g0
import app.layout.u0_2
import app.util5.q_2
import y.w_2
import y0.l_2
import java.util.ArrayList

/**
 * Holds the icon built by arrowBackIcon; null until the first call, then returned by every later
 * call.
 */
@JvmField
var cachedArrowBack: f_2? = null

/**
 * Holds the icon built by expandMoreIcon; null until the first call, then returned by every later
 * call.
 */
@JvmField
var cachedExpandMore: f_2? = null

@JvmField
val MAX_ITEMS: Int = 9

@JvmField
val MIN_ITEMS: Int = 6

@JvmField
val ITEM_SPACING: Int = 10

@JvmField
val SMALL_COUNT: Int = 5

@JvmField
val LARGE_COUNT: Int = 15

/** Builds the "Filled.ArrowBack" vector once and caches it. */
fun arrowBackIcon(): f_2 {
    // Every call after the first returns this stored instance, so the builder below runs only
    // while the field is still null.
    val cached = cachedArrowBack
    if (cached != null) {
        return cached
    }
    val builder = i1.e_2("Filled.ArrowBack", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
    val fill = l0_2(t_2.b)
    val path = g_2(0)
    path.i(20.0f, 11.0f)
    path.e(7.83f)
    path.h(5.59f, -5.59f)
    path.g(12.0f, 4.0f)
    path.h(-8.0f, 8.0f)
    path.h(8.0f, 8.0f)
    path.h(1.41f, -1.41f)
    path.g(7.83f, 13.0f)
    path.e(20.0f)
    path.n(-2.0f)
    path.b()
    // The path nodes and the fill are added to the builder before builder.b() produces the icon.
    i1.e_2.a(builder, path.k, fill)
    val icon = builder.b()
    // Stored only after building finishes, so an exception above leaves the cache null and the
    // next call tries again.
    cachedArrowBack = icon
    return icon
}

/** Builds the "Filled.ExpandMore" vector once and caches it. */
fun expandMoreIcon(): f_2 {
    val cached = cachedExpandMore
    if (cached != null) {
        return cached
    }
    val builder = i1.e_2("Filled.ExpandMore", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
    val fill = l0_2(t_2.b)
    // The capacity of 32 only sizes the list; seven nodes are added.
    val nodes = ArrayList<Any?>(32)
    nodes.add(o(16.59f, 8.59f))
    nodes.add(n_2(12.0f, 13.17f))
    nodes.add(n_2(7.41f, 8.59f))
    nodes.add(n_2(6.0f, 10.0f))
    nodes.add(v_2(6.0f, 6.0f))
    nodes.add(v_2(6.0f, -6.0f))
    nodes.add(k_2.c)
    i1.e_2.a(builder, nodes, fill)
    val icon = builder.b()
    cachedExpandMore = icon
    return icon
}

/**
 * 4294967296L is 1 shl 32, so bit 32 carries the unit type and the low 32 bits carry the float.
 * 1.5 packs to 0x13FC00000. The conversion to float can drop precision from the Double.
 */
fun doubleToSp(value: Double): Long {
    return packTextUnit(value.toFloat(), 4294967296L)
}

/**
 * The Int goes through toFloat first, so values above 2^24 can lose precision. intToSp(16) packs
 * to 0x141800000, because 16f has the bits 0x41800000.
 */
fun intToSp(value: Int): Long {
    return packTextUnit(value.toFloat(), 4294967296L)
}

/** Five-bit segment of [hash] starting at [shift]. */
fun indexSegment(hash: Int, shift: Int): Int {
    // Shifts, then keeps the low five bits, so the result is always in 0..31, even for a negative
    // hash. For example, hash 928 with shift 5 gives 29.
    return (hash shr shift) and 0x1f
}

fun isUnspecified(packed: Long): Boolean {
    // Only bits 32..39 are examined. intToSp(16) has bit 32 set, so it is not unspecified. A bare
    // float bit pattern with nothing above bit 31 is unspecified.
    return (packed and 0xff00000000L) == 0L
}

/** Combines the unit type bits with the float bits of [value]. */
fun packTextUnit(value: Float, type: Long): Long {
    // The float bits are masked to 32 bits after widening so that a negative float's sign does not
    // spread into the type bits. floatToIntBits(-1f) is 0xBF800000, which would otherwise widen to
    // 0xFFFFFFFFBF800000 and wipe out the type.
    return type or (java.lang.Float.floatToIntBits(value).toLong() and 0xffffffffL)
}

/** Parses the Cache-Control and Pragma headers into a cache policy. */
fun parseCacheControl(headers: x_2): i_2 {
    val size = headers.size()
    var canUseHeaderValue = true
    var headerValue: String? = null
    var noCache = false
    var noStore = false
    // -1 marks a numeric directive as absent; a repeated directive overwrites it, so the last
    // occurrence wins.
    var maxAgeSeconds = -1
    var sMaxAgeSeconds = -1
    var isPrivate = false
    var isPublic = false
    var mustRevalidate = false
    var maxStaleSeconds = -1
    var minFreshSeconds = -1
    var onlyIfCached = false
    var noTransform = false
    var immutable = false
    for (index in 0 until size) {
        val name = headers.f(index)
        val value = headers.k(index)
        // The first Cache-Control value is kept as the raw header. A second one clears
        // canUseHeaderValue, but its directives are still parsed.
        if (u_2.O(name, "Cache-Control", true)) {
            if (headerValue == null) {
                headerValue = value
            } else {
                canUseHeaderValue = false
            }
        } else {
            if (!u_2.O(name, "Pragma", true)) {
                continue
            }
            canUseHeaderValue = false
        }
        var pos = 0
        // Each pass reads one directive name and at most one parameter, leaving pos on the next
        // unread character. The loop ends once pos reaches or passes the end.
        while (pos < value.length) {
            val length = value.length
            var tokenEnd = pos
            // Scans for the end of the directive name: either the first character that m_2.Y
            // accepts against "=,;", or the end of the value.
            while (true) {
                if (tokenEnd >= length) {
                    tokenEnd = value.length
                    break
                }
                if (m_2.Y("=,;", value[tokenEnd])) {
                    break
                }
                tokenEnd++
            }
            // The name is passed through m_2.K0 before the case-insensitive comparisons below.
            val directive = m_2.K0(value.substring(pos, tokenEnd)).toString()
            val parameter: String?
            if (tokenEnd != value.length && value[tokenEnd] != ',' && value[tokenEnd] != ';') {
                // Reached only when the scan stopped on a character other than ',' or ';', so a
                // parameter follows; step past that character first.
                tokenEnd++
                // Skip spaces and tabs after '='.
                val valueLength = value.length
                while (true) {
                    if (tokenEnd >= valueLength) {
                        tokenEnd = value.length
                        break
                    }
                    val c = value[tokenEnd]
                    if (c != ' ' && c != '\t') {
                        break
                    }
                    tokenEnd++
                }
                // A quoted parameter runs up to the index m_2.f0 returns for the next '"'. Parsing
                // resumes one past that index, so neither quote is part of the parameter.
                if (tokenEnd < value.length && value[tokenEnd] == '"') {
                    tokenEnd++
                    val closingQuote = m_2.f0(value, '"', tokenEnd, 4)
                    parameter = value.substring(tokenEnd, closingQuote)
                    pos = closingQuote + 1
                } else {
                    // An unquoted parameter ends at the next character m_2.Y accepts against ",;",
                    // or at the end. pos stops on that separator, so the next pass starts there.
                    val valueEnd = value.length
                    pos = tokenEnd
                    while (true) {
                        if (pos >= valueEnd) {
                            pos = value.length
                            break
                        }
                        if (m_2.Y(",;", value[pos])) {
                            break
                        }
                        pos++
                    }
                    parameter = m_2.K0(value.substring(tokenEnd, pos)).toString()
                }
            } else {
                // No parameter: step over the ',' or ';' that ended the name, or one past the end,
                // which also ends the outer loop.
                tokenEnd++
                pos = tokenEnd
                parameter = null
            }
            // Unknown names, including the empty name read between a parameter and its comma,
            // change nothing. For "max-age=60, private" the passes read max-age with "60", then an
            // empty name at the comma, then the remaining " private" text.
            if ("no-cache".equals(directive, ignoreCase = true)) {
                noCache = true
            } else if ("no-store".equals(directive, ignoreCase = true)) {
                noStore = true
            } else if ("max-age".equals(directive, ignoreCase = true)) {
                maxAgeSeconds = cf.c_2.x(-1, parameter)
            } else if ("s-maxage".equals(directive, ignoreCase = true)) {
                sMaxAgeSeconds = cf.c_2.x(-1, parameter)
            } else if ("private".equals(directive, ignoreCase = true)) {
                isPrivate = true
            } else if ("public".equals(directive, ignoreCase = true)) {
                isPublic = true
            } else if ("must-revalidate".equals(directive, ignoreCase = true)) {
                mustRevalidate = true
            } else if ("max-stale".equals(directive, ignoreCase = true)) {
                // max-stale passes Int.MAX_VALUE to cf.c_2.x, where every other numeric directive
                // passes -1.
                maxStaleSeconds = cf.c_2.x(Int.MAX_VALUE, parameter)
            } else if ("min-fresh".equals(directive, ignoreCase = true)) {
                minFreshSeconds = cf.c_2.x(-1, parameter)
            } else if ("only-if-cached".equals(directive, ignoreCase = true)) {
                onlyIfCached = true
            } else if ("no-transform".equals(directive, ignoreCase = true)) {
                noTransform = true
            } else if ("immutable".equals(directive, ignoreCase = true)) {
                immutable = true
            }
        }
    }
    // The raw Cache-Control text survives only when it was the sole source of directives.
    val rawHeader = if (!canUseHeaderValue) null else headerValue
    return i_2(
        noCache, noStore, maxAgeSeconds, sMaxAgeSeconds, isPrivate, isPublic, mustRevalidate, maxStaleSeconds,
        minFreshSeconds, onlyIfCached, noTransform, immutable, rawHeader,
    )
}

/**
 * Hands the query straight to db.n; the returned Cursor is not closed here.
 */
fun query(db: p_2, sqLiteQuery: n4.g_2): Cursor {
    return db.n(sqLiteQuery)
}

/** Shrinks both radii of [cornerRadius] by [inset], never below zero. */
fun insetCornerRadius(inset: Float, cornerRadius: Long): Long {
    // Each radius component is reduced separately and clamped at zero. With radii 8 and 8, inset 3
    // gives 5 and 5, and inset 12 gives 0 and 0.
    return rc.a_2.c(Math.max(0.0f, d1.a_2.b(cornerRadius) - inset), Math.max(0.0f, d1.a_2.c(cornerRadius) - inset))
}

/** Skips [count] bytes, reading single bytes when skip makes no progress. */
fun skipFully(stream: k9.e_2, count: Long) {
    // A negative count is rejected before any byte is consumed.
    if (count < 0L) {
        throw IllegalArgumentException()
    }
    var remaining = count
    while (remaining > 0L) {
        var skipped = stream.skip(remaining)
        // skip can return 0 without being at the end. One byte is read to tell stalled progress
        // from end of stream, and that byte counts as skipped. For count 10, skip returning 4 and
        // then 0 moves remaining from 10 to 6 to 5.
        if (skipped <= 0L) {
            // End of stream returns quietly, so fewer than count bytes may have been consumed, and
            // the caller is not told.
            if (stream.read() == -1) {
                return
            }
            skipped = 1L
        }
        remaining -= skipped
    }
}

fun getActivityAnimationResource(context: Context, attr: Int): Int {
    // Looks attr up in the platform Animation_Activity style, not in the context's own theme.
    val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
    // -1 comes back when that style does not define attr.
    val resourceId = array.getResourceId(0, -1)
    // Recycled as soon as the id is read; the array is not touched afterwards.
    array.recycle()
    return resourceId
}

fun setCounter(counterValue: Int, counterName: String) {
    // On SDK 29 and later the counter goes through s4.a_2.d; older releases use the reflected path
    // below.
    if (Build.VERSION.SDK_INT >= 29) {
        s4.a_2.d(counterValue, counterName)
        return
    }
    try {
        // The Method is looked up once and cached in m1.c_2.h, so getMethod runs only while that
        // field is null.
        if (m1.c_2.h == null) {
            m1.c_2.h = Trace::class.java.getMethod(
                "traceCounter", java.lang.Long.TYPE, String::class.java, Integer.TYPE,
            )
        }
        // Invoked statically with m1.c_2.d as the long argument, then the name and the value,
        // matching the parameter types looked up above.
        m1.c_2.h.invoke(null, m1.c_2.d, counterName, counterValue)
    } catch (e: Exception) {
        // A failed lookup or invoke is passed to m1.c_2.v with the method name instead of being
        // rethrown to the caller.
        m1.c_2.v("traceCounter", e)
    }
}

fun appendWithPlus(value: String, builder: StringBuilder) {
    // A separator goes only between entries: appending "a" and then "b" to an empty builder gives
    // "a+b". A builder that already holds text gets a '+' first.
    if (builder.length > 0) {
        builder.append('+')
    }
    builder.append(value)
}

/** Chat input card that follows the keyboard and hosts the input panels. */
fun ChatInputBar(
    value: h2.v_2,
    onValueChange: s1_2,
    onSend: l8.d_2,
    onAttachClick: sd.a_2,
    attachEnabled: Boolean,
    attachments: List<*>,
    onRemoveAttachment: sd.c_2,
    isGenerating: Boolean,
    onStop: sd.a_2,
    voiceMode: Boolean,
    voiceState: VoiceState,
    voiceText: String,
    onToggleVoiceMode: sd.a_2,
    isListening: Boolean,
    onPressStart: sd.a_2,
    onRelease: sd.a_2,
    onCancel: sd.a_2,
    onLongPress: sd.a_2,
    onSlide: sd.c_2,
    keepKeyboardOpen: Boolean,
    attachMenuOpen: Boolean,
    onPickImage: sd.a_2,
    onTakePhoto: sd.a_2,
    onPickFile: sd.a_2,
    modifier: y0.o,
    composer: m0.o,
    changed: Int,
) {
    val statePolicy = q0_2.o
    val text = value.a
    com.lorlarix.osbot.R(1499860536)
    composer.f(value)
    composer.h(onValueChange)
    composer.h(onSend)
    composer.g(attachEnabled)
    composer.h(onRemoveAttachment)
    composer.g(isGenerating)
    composer.h(onStop)
    composer.g(voiceMode)
    composer.f(voiceState)
    composer.f(voiceText)
    composer.h(onToggleVoiceMode)
    composer.g(isListening)
    composer.h(onPressStart)
    composer.h(onRelease)
    composer.h(onCancel)
    composer.h(onLongPress)
    composer.h(onSlide)
    composer.g(keepKeyboardOpen)
    composer.g(attachMenuOpen)
    composer.h(onTakePhoto)
    composer.h(onPickFile)
    composer.f(modifier)
    // Each remembered value below sits in its own keyed group. It is created only while the slot
    // holds the empty marker m0.k_2.a, so it keeps its value across recompositions.
    composer.Q(1921831507)
    var slot = composer.H()
    val empty = m0.k_2.a
    if (slot === empty) {
        // Null means no message; a non-null string opens the dialog further down.
        slot = m0.p_2.I(null, statePolicy)
        composer.c0(slot)
    }
    val messageState = slot as v0_2
    slot = a7.b_2.e(1921831571, composer, false)
    if (slot === empty) {
        slot = m0.p_2.I(false, statePolicy)
        composer.c0(slot)
    }
    val keyboardShownState = slot as v0_2
    slot = a7.b_2.e(1921831634, composer, false)
    if (slot === empty) {
        slot = m0.p_2.I(false, statePolicy)
        composer.c0(slot)
    }
    val fieldFocusedState = slot as v0_2
    slot = a7.b_2.e(1921831701, composer, false)
    if (slot === empty) {
        slot = m0.p_2.I(false, statePolicy)
        composer.c0(slot)
    }
    val focusRequestedState = slot as v0_2
    slot = a7.b_2.e(1921831761, composer, false)
    if (slot === empty) {
        // This single c1.n_2 instance reaches both FocusEffectLambda and ChatInputCardContent, so
        // both work on the same object.
        slot = c1.n_2()
        composer.c0(slot)
    }
    val focusRequester = slot as c1.n_2
    composer.r(false)
    val focusManager = composer.k(h1_2.f) as c1.f_2
    composer.k(h1_2.e)
    composer.Q(-1466917860)
    val imeInsets = w.b_2.e(composer).c
    composer.r(false)
    val imeBottom = imeInsets.e().d
    // Any inset above zero counts as the keyboard being visible.
    val imeVisible = imeBottom > 0
    // Keyed on imeVisible, so ImeFocusEffect is set up again each time the keyboard appears or
    // disappears. It receives the keyboard and focus states it may write.
    m0.p_2.g(
        imeVisible, composer,
        ImeFocusEffect(imeVisible, voiceMode, keepKeyboardOpen, focusManager, keyboardShownState, fieldFocusedState, null),
    )
    // The card expands while typing unless voice mode is active.
    val expanded = !voiceMode &&
        (fieldFocusedState.value as Boolean || keyboardShownState.value as Boolean || !u_2.P(text.k))
    // Keyed on voiceMode. VoiceModeEffect receives the focus manager, the current value and all
    // three flag states.
    m0.p_2.g(
        voiceMode, composer,
        VoiceModeEffect(voiceMode, focusManager, value, keyboardShownState, fieldFocusedState, focusRequestedState, null),
    )
    val expandedKey: Boolean = expanded
    val focusRequested = focusRequestedState.value as Boolean
    composer.Q(1921832971)
    // FocusEffectLambda is rebuilt whenever expanded changes, so the effect keyed on expanded and
    // focusRequested always runs the current lambda.
    val expandedChanged = composer.g(expanded)
    slot = composer.H()
    if (expandedChanged || slot === empty) {
        slot = FocusEffectLambda(expanded, focusRequester, focusRequestedState, null)
        composer.c0(slot)
    }
    composer.r(false)
    m0.p_2.f(expandedKey, focusRequested, slot as sd.e_2, composer)
    val message = messageState.value as String?
    composer.Q(1921833142)
    // A non-null message opens Dialogs.messageDialog. DismissMessageAction is created once around
    // messageState and serves as its dismiss callback.
    if (message != null) {
        composer.Q(598138147)
        slot = composer.H()
        if (slot === empty) {
            slot = DismissMessageAction(messageState, 0)
            composer.c0(slot)
        }
        composer.r(false)
        Dialogs.messageDialog(message, slot as sd.a_2, composer, 48)
    }
    slot = a7.b_2.e(1921833478, composer, false)
    if (slot === empty) {
        // Largest keyboard inset seen since the keyboard last appeared; it stays 0 until a
        // keyboard is seen.
        slot = m0.p_2.H(0)
        composer.c0(slot)
    }
    val maxImeBottomState = slot as z0_2
    slot = a7.b_2.e(1921833536, composer, false)
    if (slot === empty) {
        slot = m0.p_2.I(false, statePolicy)
        composer.c0(slot)
    }
    // Records whether the keyboard was visible in the previous composition, so a fresh appearance
    // can be detected.
    val imeWasShownState = slot as v0_2
    composer.r(false)
    // Remember the largest keyboard inset seen while it is open.
    if (imeBottom > 0 && !(imeWasShownState.value as Boolean)) {
        // A fresh appearance resets the maximum, even below an older value; after that it only
        // grows. While opening through insets 50, 200 and 800, the maximum follows each step.
        maxImeBottomState.g(imeBottom)
    } else if (imeBottom > maxImeBottomState.d()) {
        maxImeBottomState.g(imeBottom)
    }
    // Must be written after the comparisons above, because they need the previous composition's
    // visibility.
    imeWasShownState.value = imeBottom > 0
    val imeProgress: Float
    // Progress follows the keyboard only when the card is collapsed or u_2.P holds for the text;
    // otherwise it stays at 1.
    if (!expanded || u_2.P(text.k)) {
        val maxImeBottom = maxImeBottomState.d()
        // Only a keyboard below its maximum gives a fraction: with maximum 800 and inset 400, the
        // ratio 0.5 passes through e5.f_2.h with bounds 0 and 1. While opening, the inset equals
        // the maximum, so the next branch gives 1; with no keyboard the result is 0.
        if (maxImeBottom > 0 && imeBottom > 0 && imeBottom < maxImeBottomState.d()) {
            imeProgress = e5.f_2.h(imeBottom.toFloat() / maxImeBottomState.d(), 0.0f, 1.0f)
        } else if (imeBottom > 0) {
            imeProgress = 1.0f
        } else {
            imeProgress = 0.0f
        }
    } else {
        imeProgress = 1.0f
    }
    val cardShape = b0.e_2.a(q_2.i(R.dimen.corner_xl, composer))
    // When q_2.l(composer) holds, the shadow alpha is 0.08 instead of 0.04.
    val shadowAlpha = if (q_2.l(composer)) 0.08f else 0.04f
    composer.Q(-1466917860)
    val layoutImeInsets = w.b_2.e(composer).c
    composer.r(false)
    composer.Q(1596175702)
    val navigationInsets = w.b_2.e(composer).e
    slot = a7.b_2.e(1921834606, composer, false)
    if (slot === empty) {
        slot = m0.p_2.H(0)
        composer.c0(slot)
    }
    val contentWidthState = slot as z0_2
    slot = a7.b_2.e(1921834666, composer, false)
    if (slot === empty) {
        slot = m0.p_2.H(0)
        composer.c0(slot)
    }
    val contentHeightState = slot as z0_2
    composer.r(false)
    val sizedModifier = y0.a_2.b(c_2.e(modifier, 1.0f), g0(3, 9))
    composer.Q(1921834869)
    // The x1_2 layout block is rebuilt when either insets object changes and reused otherwise.
    val insetsChanged = composer.f(layoutImeInsets) or composer.f(navigationInsets)
    slot = composer.H()
    if (insetsChanged || slot === empty) {
        slot = x1_2(13, layoutImeInsets, navigationInsets)
        composer.c0(slot)
    }
    composer.r(false)
    val layoutModifier = androidx.compose.ui.layout.a_2.b(sizedModifier, slot as sd.f_2)
    val edge = 16f
    // The first three padding values are fixed at 16; the fourth comes from R.dimen.spacing_l.
    val paddedModifier = b_2.l(layoutModifier, edge, edge, edge, q_2.i(R.dimen.spacing_l, composer))
    composer.Q(-483455358)
    val columnPolicy = r_2.a(w.i_2.c, y0.b_2.w, composer)
    composer.Q(-1323940314)
    val columnHash = composer.P
    val columnLocals = composer.n()
    val factory = t1.i_2.b
    val columnContent = x0_2.h(paddedModifier)
    composer.T()
    // On first insertion (composer.O) the node is created with factory; otherwise the existing
    // node is reused. Then the measure policy and the locals are written, and the key hash only
    // when inserting or when it differs from the slot. The other layouts in this file repeat this
    // sequence.
    if (composer.O) {
        composer.m(factory)
    } else {
        composer.f0()
    }
    m0.p_2.Q(columnPolicy, composer, t1.i_2.e)
    m0.p_2.Q(columnLocals, composer, t1.i_2.d)
    val setCompositeKeyHash = t1.i_2.f
    if (composer.O || composer.H() != columnHash) {
        ComposeHelpers.updateCompositeKeyHash(columnHash, composer, columnHash, setCompositeKeyHash)
    }
    ComposeHelpers.materializeContent(0, columnContent, t1_2(composer), composer, 2058660585)
    composer.Q(-2042549896)
    val colorsLocal = AppColorLocals.LocalAppColors
    val surfaceColors = composer.k(colorsLocal) as AppColors
    composer.r(false)
    val surfaceColor = surfaceColors.surface
    val fullWidth = c_2.e(l_2.a, 1.0f)
    val black = t_2.b
    // Both shadow color arguments are black at shadowAlpha; 12 and cardShape are passed as given.
    val shadowModifier = zd.t_2.G(fullWidth, 12f, cardShape, false, t_2.b(shadowAlpha, black), t_2.b(shadowAlpha, black))
    composer.Q(-2042549896)
    val borderColors = composer.k(colorsLocal) as AppColors
    composer.r(false)
    // The card gets a 0.5-wide outline border in cardShape on the surface color. Every remembered
    // state and callback goes to ChatInputCardContent as the card's content.
    s6_2.a(
        withBorder(shadowModifier, 0.5f, borderColors.outline, cardShape), cardShape, surfaceColor, 0L, 0.0f, 0f, null,
        u0.f_2.b(
            composer, -1929463161,
            ChatInputCardContent(
                imeProgress, contentWidthState, contentHeightState, expanded, voiceMode, onAttachClick,
                attachEnabled, onToggleVoiceMode, isGenerating, onStop, onSend, onPressStart, onRelease, onCancel,
                onLongPress, onSlide, attachments, onRemoveAttachment, attachMenuOpen, onPickImage, onTakePhoto,
                onPickFile, value, onValueChange, voiceState, voiceText, isListening, focusRequester,
                fieldFocusedState, keyboardShownState, focusRequestedState, messageState, focusManager,
            ),
        ),
        composer, 12779520, 88,
    )
    // These closes balance the groups and the node opened for the column above; dropping or
    // reordering one leaves the composer unbalanced.
    composer.r(false)
    composer.r(true)
    composer.r(false)
    composer.r(false)
    // When composer.t() returns a scope, it receives a ChatInputBarRestart holding every argument
    // and changed, so recomposition can call this function again with the same inputs.
    val scope = composer.t()
    if (scope != null) {
        scope.d = ChatInputBarRestart(
            value, onValueChange, onSend, onAttachClick, attachEnabled, attachments, onRemoveAttachment,
            isGenerating, onStop, voiceMode, voiceState, voiceText, onToggleVoiceMode, isListening, onPressStart,
            onRelease, onCancel, onLongPress, onSlide, keepKeyboardOpen, attachMenuOpen, onPickImage, onTakePhoto,
            onPickFile, modifier, changed,
        )
    }
}

/** Builds a JSON configuration from the defaults and validates the pretty print indent. */
fun buildJson(builderAction: sd.c_2): te.p_2 {
    // Starts from te.c_2.d, copying each configuration field into the builder before builderAction
    // can change any of them.
    val from = te.c_2.d
    val builder = te.g_2()
    val configuration = from.a
    builder.a = configuration.a
    // builder.b takes configuration.f and is passed sixth to te.i_2 below, so the builder's field
    // letters do not line up with the configuration's.
    builder.b = configuration.f
    builder.c = configuration.b
    builder.d = configuration.c
    builder.e = configuration.d
    builder.f = configuration.e
    builder.g = configuration.g
    builder.h = configuration.h
    builder.i = configuration.i
    builder.j = configuration.j
    builder.k = configuration.k
    builder.l = from.b
    builderAction.invoke(builder)
    // Validation reads builder.g and builder.f after builderAction has run, so it checks the
    // caller's final choices.
    val indent = builder.g
    // With builder.f false, only the four-space indent is accepted; setting any other indent
    // without turning builder.f on throws.
    if (!builder.f) {
        if (indent != "    ") {
            throw IllegalArgumentException("Indent should not be specified when default printing mode is used")
        }
    } else if (indent != "    ") {
        for (i in 0 until indent.length) {
            val c = indent[i]
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                throw IllegalArgumentException(
                    "Only whitespace, tab, newline and carriage return are allowed as pretty print symbols. Had " + indent,
                )
            }
        }
    }
    val json = te.i_2(
        builder.a, builder.c, builder.d, builder.e, builder.f, builder.b, builder.g, builder.h, builder.i,
        builder.j, builder.k,
    )
    // The module in builder.l goes into the result together with the built te.i_2.
    val module = builder.l
    val result = te.p_2(json, module)
    module.equals(ve.c_2.a)
    return result
}

/** Keeps the item pinned in its parent pinnable container while it is composed. */
fun PinnableItem(key: Any?, index: Int, pinnedItemList: y.x_2, content: u0.a_2, composer: m0.o, changed: Int) {
    com.lorlarix.osbot.R(-2079116560)
    // A new w_2 is built whenever key or pinnedItemList changes; otherwise the stored one is
    // reused, so its states persist for an unchanged key.
    composer.Q(511388516)
    val inputsChanged = composer.f(key) or composer.f(pinnedItemList)
    var slot = composer.H()
    val empty = m0.k_2.a
    if (inputsChanged || slot === empty) {
        slot = w_2(key, pinnedItemList)
        composer.c0(slot)
    }
    composer.r(false)
    val item = slot as w_2
    val indexState = item.c
    val pinnedHandleState = item.e
    val parentState = item.f
    // The current index is written on every composition, not only when the item is created.
    indexState.g(index)
    val localPinnableContainer = p0_2.a
    // The parent is read through composer.k from p0_2.a and may be null.
    val parent = composer.k(localPinnableContainer) as w_2?
    val snapshot = w0.m_2.h(w0.m_2.a.k() as w0.g_2?, null, false)
    // The parent comparison and the pin updates run inside the snapshot from w0.m_2.h, entered
    // with j(). The previous snapshot is restored before snapshot.c() runs, and both steps happen
    // even if the block throws.
    try {
        val previous = snapshot.j()
        try {
            // Only a change of parent does any work. When item.d.d() is above zero, the old
            // handle's b() runs before the new parent's a(), and the handle then becomes the new
            // parent. At zero, only parentState changes.
            if (parent !== parentState.value as w_2?) {
                parentState.value = parent
                if (item.d.d() > 0) {
                    val pinned = pinnedHandleState.value as w_2?
                    pinned?.b()
                    parent?.a()
                    pinnedHandleState.value = parent
                }
            }
        } finally {
            w0.g_2.p(previous)
        }
    } finally {
        snapshot.c()
    }
    composer.Q(1161125085)
    // The dispose block is rebuilt for a new item, and m0.p_2.e keys it on item.
    val itemChanged = composer.f(item)
    var disposeSlot = composer.H()
    if (itemChanged || disposeSlot === empty) {
        disposeSlot = w0.v_2(3, item)
        composer.c0(disposeSlot)
    }
    composer.r(false)
    m0.p_2.e(item, disposeSlot as sd.c_2, composer)
    // content runs with localPinnableContainer.a(item) passed alongside it. (changed shr 6) and
    // 0x70 moves content's bits from the fourth slot, 0x1c00, into the second slot, 0x70.
    m0.p_2.a(localPinnableContainer.a(item), content, composer, (changed shr 6) and 0x70)
    val scope = composer.t()
    if (scope != null) {
        scope.d = l8.f_2(key, index, pinnedItemList, content, changed)
    }
}

/** Horizontal list of items with a small spacing. */
fun renderItemList(items: List<*>, onItemRemoved: sd.c_2, onItemClick: sd.c_2, composer: m0.o, changed: Int) {
    com.lorlarix.osbot.R(1244007485)
    val listModifier = c_2.e(l_2.a, 1.0f)
    // Items are spaced by R.dimen.spacing_s through w.f_2.
    val spacing = q_2.i(R.dimen.spacing_s, composer)
    // items and both callbacks go to a1.e_2 with 17; the trailing 6 is the changed mask given to
    // bg.e_2.I.
    bg.e_2.I(
        listModifier, null, null, w.f_2(spacing), null, null, false,
        a1.e_2(items, onItemRemoved, onItemClick, 17), composer, 6,
    )
    val scope = composer.t()
    if (scope != null) {
        scope.d = ListRestartLambda(items, onItemRemoved, onItemClick, changed, 4)
    }
}

/** Press-to-talk button that scales up while held. */
fun renderPttButton(
    modifier: y0.o,
    onPressStart: sd.a_2,
    onRelease: sd.a_2,
    onCancel: sd.a_2,
    onLongPress: sd.a_2,
    onSlide: sd.c_2,
    composer: m0.o,
    changed: Int,
) {
    val statePolicy = q0_2.o
    com.lorlarix.osbot.R(-418838844)
    // Each argument owns a 3-bit slot in changed: 0xe, 0x70, 0x380 and so on. When the caller left
    // a slot at 0, the composer compares the argument and records 4 for changed or 2 for same,
    // scaled by 8 per later slot. For onPressStart that is 32 or 16.
    var dirty = if ((changed and 0xe) == 0) (if (composer.f(modifier)) 4 else 2) or changed else changed
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.h(onPressStart)) 32 else 16)
    }
    if ((changed and 0x380) == 0) {
        dirty = dirty or (if (composer.h(onRelease)) 256 else 128)
    }
    if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (composer.h(onCancel)) 2048 else 1024)
    }
    if ((changed and 0xe000) == 0) {
        dirty = dirty or (if (composer.h(onLongPress)) 16384 else 8192)
    }
    if ((changed and 0x70000) == 0) {
        dirty = dirty or (if (composer.h(onSlide)) 131072 else 65536)
    }
    // 0x5b6db masks bit 0 and the six argument slots. 74898 is the value when every slot reads 2,
    // meaning unchanged; only then, and only if composer.z() allows it, does composer.L() replace
    // the body.
    if ((dirty and 0x5b6db) == 74898 && composer.z()) {
        composer.L()
    } else {
        composer.Q(1778684297)
        var slot = composer.H()
        val empty = m0.k_2.a
        if (slot === empty) {
            // pressPosition starts at d1.c_2.b. It is written through the c0.o block attached
            // below, and PressToTalkGesture reads it.
            slot = m0.p_2.I(d1.c_2(d1.c_2.b), statePolicy)
            composer.c0(slot)
        }
        val pressPosition = slot as v0_2
        slot = a7.b_2.e(1778684359, composer, false)
        if (slot === empty) {
            slot = m0.p_2.I(false, statePolicy)
            composer.c0(slot)
        }
        val pressedState = slot as v0_2
        composer.r(false)
        val view = composer.k(s0_2.f) as View
        // The scale targets 1.05 while pressedState is true and 1.0 otherwise. s.e_2.b moves
        // toward the target using the s.d_2.q(100, ...) spec under the label pttScale.
        val scale = s.e_2.b(
            if (pressedState.value as Boolean) 1.05f else 1.0f, s.d_2.q(100, 0, null, 6), "pttScale", composer,
            3120, 20,
        )
        val pressed = pressedState.value as Boolean
        composer.Q(1778684610)
        slot = composer.H()
        if (slot === empty) {
            // PressEffectLambda is created once; the effect below is keyed on pressed, so it runs
            // again each time the pressed flag flips.
            slot = PressEffectLambda(pressedState, null, 7)
            composer.c0(slot)
        }
        composer.r(false)
        m0.p_2.g(pressed, composer, slot as sd.e_2)
        // Sizing to 32, scaling by the animated value and clipping to b0.e_2.a(16f) are chained in
        // that order.
        val clipped = vf.g_2.q(ya.a_2.C(c_2.f(modifier, 32f), (scale.value as Number).toFloat()), b0.e_2.a(16f))
        composer.Q(1778684833)
        slot = composer.H()
        if (slot === empty) {
            slot = c0.o(pressPosition, 24)
            composer.c0(slot)
        }
        composer.r(false)
        val positioned = androidx.compose.ui.layout.a_2.d(clipped, slot as sd.c_2)
        // The gesture receives every callback, the View, pressedState and pressPosition; the
        // trailing null is passed as given.
        val gesture = PressToTalkGesture(
            onPressStart, view, onCancel, onLongPress, onSlide, onRelease, pressedState, pressPosition, null,
        )
        // a0_2.a attaches the gesture under the key ed.w_2.a.
        val pointerModifier = a0_2.a(positioned, ed.w_2.a, gesture)
        val center = y0.b_2.o
        composer.Q(733328855)
        val boxPolicy = w.n_2.c(center, false, composer)
        composer.Q(-1323940314)
        val boxHash = composer.P
        val boxLocals = composer.n()
        val factory = t1.i_2.b
        val boxContent = x0_2.h(pointerModifier)
        composer.T()
        if (composer.O) {
            composer.m(factory)
        } else {
            composer.f0()
        }
        m0.p_2.Q(boxPolicy, composer, t1.i_2.e)
        m0.p_2.Q(boxLocals, composer, t1.i_2.d)
        val setCompositeKeyHash = t1.i_2.f
        if (composer.O || composer.H() != boxHash) {
            ComposeHelpers.updateCompositeKeyHash(boxHash, composer, boxHash, setCompositeKeyHash)
        }
        ComposeHelpers.materializeContent(0, boxContent, t1_2(composer), composer, 2058660585)
        // The centered label is R.string.voice_press_to_talk, drawn in textPrimary at intToSp(16)
        // with weight g2.k_2.o.
        val label = zd.t_2.I(R.string.voice_press_to_talk, composer)
        val fontSize = intToSp(16)
        val fontWeight = g2.k_2.o
        composer.Q(-2042549896)
        val colors = composer.k(AppColorLocals.LocalAppColors) as AppColors
        composer.r(false)
        t7_2.b(
            label, null, colors.textPrimary, fontSize, fontWeight, null, 0L, m2.i_2(3), 0L, 0, false, 0, 0, null,
            null, composer, 199680, 0, 130514,
        )
        // Closes the box groups opened above, in the order this helper expects.
        ComposeHelpers.endGroups(composer, false, true, false, false)
    }
    val scope = composer.t()
    if (scope != null) {
        scope.d = z4_2(modifier, onPressStart, onRelease, onCancel, onLongPress, onSlide, changed)
    }
}

/** Hosts the React Native root view for the given bundle. */
fun renderReactRoot(
    bundlePath: String,
    reactNativeManager: ReactNativeManager,
    modifier: y0.o,
    composer: m0.o,
    changed: Int,
) {
    com.lorlarix.osbot.R(1430790830)
    // The lifecycle owner read from s0_2.d keys the effect at the end.
    val lifecycleOwner = composer.k(s0_2.d) as androidx.lifecycle.w_2
    // The log and the view call sit in a group keyed by bundlePath, so a different path enters a
    // different group.
    composer.M(bundlePath, 579254890, null, 0)
    // Runs on every execution of this function, whether or not q2.j.b creates a new view.
    Log.d("ReactNativeContainer", "Creating ReactRootView, module=OSBotDefault, bundle=" + bundlePath)
    // l8.v_2(26, ...) carries bundlePath and reactNativeManager into q2.j.b; updates use
    // ReactNativeDefaults.emptyUpdate.
    q2.j.b(
        l8.v_2(26, bundlePath, reactNativeManager), modifier, ReactNativeDefaults.emptyUpdate, null, composer,
        3072, 20,
    )
    composer.r(false)
    // Keyed on lifecycleOwner; l8.v_2(27, ...) receives the owner and the manager.
    m0.p_2.e(lifecycleOwner, l8.v_2(27, lifecycleOwner, reactNativeManager), composer)
    val scope = composer.t()
    if (scope != null) {
        scope.d = c0.p0_2(bundlePath, reactNativeManager, modifier, changed, 23)
    }
}

/** Generate a Rect from an offset and size. */
fun rectOf(offset: Long, size: Long): d1.d_2 {
    // The far edges add each size part to the matching offset part. Offset parts 10 and 20 with
    // size parts 30 and 40 give 10, 20, 40 and 60.
    val left = d1.c_2.d(offset)
    val top = d1.c_2.e(offset)
    val right = d1.f_2.d(size) + d1.c_2.d(offset)
    val bottom = d1.f_2.b(size) + d1.c_2.e(offset)
    return d1.d_2(left, top, right, bottom)
}

/** Send message button, dimmed when disabled. */
fun renderSendButton(enabled: Boolean, onClick: sd.a_2, composer: m0.o, changed: Int) {
    com.lorlarix.osbot.R(1702593834)
    // Same slot scheme as renderPttButton with two arguments; enabled is compared through
    // composer.g.
    var dirty = if ((changed and 0xe) == 0) (if (composer.g(enabled)) 4 else 2) or changed else changed
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.h(onClick)) 32 else 16)
    }
    // 0x5b masks bit 0 and both slots; 18 means both slots read 2, i.e. unchanged.
    if ((dirty and 0x5b) == 18 && composer.z()) {
        composer.L()
    } else {
        val view = composer.k(s0_2.f) as View
        val size = 32f
        val base = l_2.a
        val clipped = vf.g_2.q(c_2.l(base, size), b0.e_2.a)
        // enabled reaches the clickable here and, below, the icon alpha.
        val clickable = androidx.compose.foundation.a_2.e(6, HapticClickAction(view, onClick, 0), clipped, enabled)
        val center = y0.b_2.o
        composer.Q(733328855)
        val boxPolicy = w.n_2.c(center, false, composer)
        composer.Q(-1323940314)
        val boxHash = composer.P
        val boxLocals = composer.n()
        val factory = t1.i_2.b
        val boxContent = x0_2.h(clickable)
        composer.T()
        if (composer.O) {
            composer.m(factory)
        } else {
            composer.f0()
        }
        m0.p_2.Q(boxPolicy, composer, t1.i_2.e)
        m0.p_2.Q(boxLocals, composer, t1.i_2.d)
        val setCompositeKeyHash = t1.i_2.f
        if (composer.O || composer.H() != boxHash) {
            ComposeHelpers.updateCompositeKeyHash(boxHash, composer, boxHash, setCompositeKeyHash)
        }
        ComposeHelpers.materializeContent(0, boxContent, t1_2(composer), composer, 2058660585)
        val icon = vf.g_2.K(R.drawable.ic_input_send, composer)
        val description = zd.t_2.I(R.string.send, composer)
        // A disabled button stays on screen at 0.38 alpha rather than being hidden.
        val alpha = if (enabled) 1.0f else 0.38f
        zd.t_2.d(icon, description, c_2.l(base, size), null, null, alpha, null, composer, 392, 88)
        ComposeHelpers.endGroups(composer, false, true, false, false)
    }
    val scope = composer.t()
    if (scope != null) {
        // c.g_2 with tag 2 rebuilds this call on restart; renderVoiceButton uses the same class
        // with tag 3.
        scope.d = c.g_2(enabled, onClick, changed, 2, 0.toByte())
    }
}

/** Voice input toggle, highlighted while active. */
fun renderVoiceButton(active: Boolean, onClick: sd.a_2, composer: m0.o, changed: Int) {
    com.lorlarix.osbot.R(1932246907)
    var dirty = if ((changed and 0xe) == 0) (if (composer.g(active)) 4 else 2) or changed else changed
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.h(onClick)) 32 else 16)
    }
    if ((dirty and 0x5b) == 18 && composer.z()) {
        composer.L()
    } else {
        val view = composer.k(s0_2.f) as View
        val size = 32f
        val base = l_2.a
        // Palette.activeVoiceBackground is chained in only while active, otherwise base is
        // chained; both cases are then clipped to b0.e_2.a.
        val clipped = vf.g_2.q(
            c_2.l(base, size)
                .j(if (active) androidx.compose.foundation.a_2.b(base, Palette.activeVoiceBackground, b0.e_2.a) else base),
            b0.e_2.a,
        )
        // HapticToggleAction with tag 2 wraps onClick; renderInputRow uses tags 0 and 1 for its
        // own toggles.
        val clickable = androidx.compose.foundation.a_2.e(7, HapticToggleAction(view, onClick, 2), clipped, false)
        val center = y0.b_2.o
        composer.Q(733328855)
        val boxPolicy = w.n_2.c(center, false, composer)
        composer.Q(-1323940314)
        val boxHash = composer.P
        val boxLocals = composer.n()
        val factory = t1.i_2.b
        val boxContent = x0_2.h(clickable)
        composer.T()
        if (composer.O) {
            composer.m(factory)
        } else {
            composer.f0()
        }
        m0.p_2.Q(boxPolicy, composer, t1.i_2.e)
        m0.p_2.Q(boxLocals, composer, t1.i_2.d)
        val setCompositeKeyHash = t1.i_2.f
        if (composer.O || composer.H() != boxHash) {
            ComposeHelpers.updateCompositeKeyHash(boxHash, composer, boxHash, setCompositeKeyHash)
        }
        ComposeHelpers.materializeContent(0, boxContent, t1_2(composer), composer, 2058660585)
        // Active draws the icon tinted with the theme accent through p2.a; inactive uses zd.t_2.d.
        // Each branch has its own group key, so switching does not mix their slots.
        if (active) {
            composer.Q(-176804462)
            val icon = vf.g_2.K(R.drawable.ic_input_voice, composer)
            val description = zd.t_2.I(R.string.voice_input, composer)
            composer.Q(-2042549896)
            val colors = composer.k(AppColorLocals.LocalAppColors) as AppColors
            composer.r(false)
            val tint = colors.accent
            p2.a(icon, description, c_2.l(base, size), tint, composer, 392)
            composer.r(false)
        } else {
            composer.Q(-176804172)
            zd.t_2.d(
                vf.g_2.K(R.drawable.ic_input_voice, composer), zd.t_2.I(R.string.voice_input, composer),
                c_2.l(base, size), null, null, 0.0f, null, composer, 392, 120,
            )
            composer.r(false)
        }
        ComposeHelpers.endGroups(composer, false, true, false, false)
    }
    val scope = composer.t()
    if (scope != null) {
        scope.d = c.g_2(active, onClick, changed, 3, 0.toByte())
    }
}

/** Stop button shown while a response is being generated. */
fun renderStopButton(onClick: sd.a_2, composer: m0.o, changed: Int) {
    com.lorlarix.osbot.R(1940528584)
    // Single argument: its slot gets 4 or 2, and mask 0xb checks bit 0 plus that slot against 2.
    val dirty = if ((changed and 0xe) == 0) (if (composer.h(onClick)) 4 else 2) or changed else changed
    if ((dirty and 0xb) == 2 && composer.z()) {
        composer.L()
    } else {
        val view = composer.k(s0_2.f) as View
        val size = 32f
        val base = l_2.a
        val clipped = vf.g_2.q(c_2.l(base, size), b0.e_2.a)
        // HapticClickAction tag 1 tells it apart from the send button's tag 0.
        val clickable = androidx.compose.foundation.a_2.e(7, HapticClickAction(view, onClick, 1), clipped, false)
        val center = y0.b_2.o
        composer.Q(733328855)
        val boxPolicy = w.n_2.c(center, false, composer)
        composer.Q(-1323940314)
        val boxHash = composer.P
        val boxLocals = composer.n()
        val factory = t1.i_2.b
        val boxContent = x0_2.h(clickable)
        composer.T()
        if (composer.O) {
            composer.m(factory)
        } else {
            composer.f0()
        }
        m0.p_2.Q(boxPolicy, composer, t1.i_2.e)
        m0.p_2.Q(boxLocals, composer, t1.i_2.d)
        val setCompositeKeyHash = t1.i_2.f
        if (composer.O || composer.H() != boxHash) {
            ComposeHelpers.updateCompositeKeyHash(boxHash, composer, boxHash, setCompositeKeyHash)
        }
        ComposeHelpers.materializeContent(0, boxContent, t1_2(composer), composer, 2058660585)
        zd.t_2.d(
            vf.g_2.K(R.drawable.ic_input_stop, composer), zd.t_2.I(R.string.stop, composer),
            c_2.l(base, size), null, null, 0.0f, null, composer, 392, 120,
        )
        ComposeHelpers.endGroups(composer, false, true, false, false)
    }
    val scope = composer.t()
    if (scope != null) {
        scope.d = RestartLambda(onClick, changed, 1)
    }
}

/** Hint text area that also accepts press-to-talk gestures. */
fun renderHintText(
    text: String,
    modifier: y0.o,
    onTap: sd.a_2,
    onPressStart: sd.a_2,
    onRelease: sd.a_2,
    onCancel: sd.a_2,
    onLongPress: sd.a_2,
    onSlide: sd.c_2,
    composer: m0.o,
    changed: Int,
) {
    com.lorlarix.osbot.R(1938557669)
    // Eight argument slots run from 0xe to 0x1c00000, each filled with 4 or 2 when the caller left
    // it at 0.
    var dirty = if ((changed and 0xe) == 0) (if (composer.f(text)) 4 else 2) or changed else changed
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.f(modifier)) 32 else 16)
    }
    if ((changed and 0x380) == 0) {
        dirty = dirty or (if (composer.h(onTap)) 256 else 128)
    }
    if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (composer.h(onPressStart)) 2048 else 1024)
    }
    if ((changed and 0xe000) == 0) {
        dirty = dirty or (if (composer.h(onRelease)) 16384 else 8192)
    }
    if ((changed and 0x70000) == 0) {
        dirty = dirty or (if (composer.h(onCancel)) 131072 else 65536)
    }
    if ((changed and 0x380000) == 0) {
        dirty = dirty or (if (composer.h(onLongPress)) 1048576 else 524288)
    }
    if ((changed and 0x1c00000) == 0) {
        dirty = dirty or (if (composer.h(onSlide)) 8388608 else 4194304)
    }
    // 0x16db6db masks all eight slots and bit 0. 4793490 is the value when every slot reads 2.
    if ((dirty and 0x16db6db) == 4793490 && composer.z()) {
        composer.L()
    } else {
        composer.Q(-1238135602)
        var slot = composer.H()
        val empty = m0.k_2.a
        if (slot === empty) {
            // There is no pressed state here; onTap takes that place in the gesture.
            slot = m0.p_2.I(d1.c_2(d1.c_2.b), q0_2.o)
            composer.c0(slot)
        }
        val pressPosition = slot as v0_2
        composer.r(false)
        val view = composer.k(s0_2.f) as View
        val sized = c_2.f(modifier, 32f)
        composer.Q(-1238135429)
        slot = composer.H()
        if (slot === empty) {
            slot = c0.o(pressPosition, 25)
            composer.c0(slot)
        }
        composer.r(false)
        val positioned = androidx.compose.ui.layout.a_2.d(sized, slot as sd.c_2)
        val gesture = PressToTalkGesture(
            onPressStart, view, onCancel, onLongPress, onSlide, onRelease, onTap, pressPosition, null,
        )
        val pointerModifier = a0_2.a(positioned, ed.w_2.a, gesture)
        // Content aligns with y0.b_2.n, not the y0.b_2.o the buttons use.
        val alignment = y0.b_2.n
        composer.Q(733328855)
        val boxPolicy = w.n_2.c(alignment, false, composer)
        composer.Q(-1323940314)
        val boxHash = composer.P
        val boxLocals = composer.n()
        val factory = t1.i_2.b
        val boxContent = x0_2.h(pointerModifier)
        composer.T()
        if (composer.O) {
            composer.m(factory)
        } else {
            composer.f0()
        }
        m0.p_2.Q(boxPolicy, composer, t1.i_2.e)
        m0.p_2.Q(boxLocals, composer, t1.i_2.d)
        val setCompositeKeyHash = t1.i_2.f
        if (composer.O || composer.H() != boxHash) {
            ComposeHelpers.updateCompositeKeyHash(boxHash, composer, boxHash, setCompositeKeyHash)
        }
        ComposeHelpers.materializeContent(0, boxContent, t1_2(composer), composer, 2058660585)
        val fontSize = intToSp(16)
        composer.Q(-2042549896)
        val colors = composer.k(AppColorLocals.LocalAppColors) as AppColors
        composer.r(false)
        // (dirty and 0xe) forwards text's own slot, so the text call can skip its work when text
        // is unchanged; 0xc00 is added as given.
        t7_2.b(
            text, null, colors.textSecondary, fontSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, null,
            composer, (dirty and 0xe) or 0xc00, 0, 131058,
        )
        ComposeHelpers.endGroups(composer, false, true, false, false)
    }
    val scope = composer.t()
    if (scope != null) {
        scope.d = HintTextRestart(text, modifier, onTap, onPressStart, onRelease, onCancel, onLongPress, onSlide, changed)
    }
}

/** Status text for voice input; falls back to a state label when [text] is blank. */
fun renderStatusText(voiceState: VoiceState, text: String, composer: m0.o, changed: Int) {
    var displayText = text
    com.lorlarix.osbot.R(261392390)
    var dirty = if ((changed and 0xe) == 0) changed or (if (composer.f(voiceState)) 4 else 2) else changed
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.f(text)) 32 else 16)
    }
    if ((dirty and 0x5b) == 18 && composer.z()) {
        composer.L()
    } else {
        // Non-u_2.P text is shown as it is; the empty group keeps this branch's group in place
        // even though nothing is read.
        if (!u_2.P(text)) {
            composer.Q(-1819120140)
            composer.r(false)
        } else {
            // Fallback labels by state: ListeningState and any other state show
            // R.string.voice_listening, and RecognizingState shows R.string.voice_recognizing.
            displayText = if (voiceState is ListeningState) {
                ComposeHelpers.groupedStringResource(composer, -1819120072, R.string.voice_listening, composer, false)
            } else if (voiceState is RecognizingState) {
                ComposeHelpers.groupedStringResource(composer, -1819119974, R.string.voice_recognizing, composer, false)
            } else {
                ComposeHelpers.groupedStringResource(composer, -1819119915, R.string.voice_listening, composer, false)
            }
        }
        val fontSize = intToSp(16)
        val color: Long
        // The color is chosen from text, not displayText: spoken text uses textPrimary, and the
        // fallback label uses textSecondary.
        if (!u_2.P(text)) {
            composer.Q(-1819119750)
            composer.Q(-2042549896)
            val colors = composer.k(AppColorLocals.LocalAppColors) as AppColors
            composer.r(false)
            color = colors.textPrimary
        } else {
            composer.Q(-1819119717)
            composer.Q(-2042549896)
            val colors = composer.k(AppColorLocals.LocalAppColors) as AppColors
            composer.r(false)
            color = colors.textSecondary
        }
        composer.r(false)
        t7_2.b(
            displayText, c_2.b(c_2.e(l_2.a, 1.0f), 0.0f, 36f, 1), color, fontSize, null, null, 0L, null, 0L, 0, false,
            6, 0, null, null, composer, 3120, 3072, 122864,
        )
    }
    val scope = composer.t()
    if (scope != null) {
        scope.d = c0.i_2(voiceState, text, changed, 11)
    }
}

/** Voice-mode panel: items, input mode toggle, press-to-talk or hint, and actions. */
fun renderInputRow(
    pttMode: Boolean,
    onAttachClick: sd.a_2,
    attachEnabled: Boolean,
    onToggleInputMode: sd.a_2,
    isGenerating: Boolean,
    onStop: sd.a_2,
    onSend: l8.d_2,
    onHintTap: sd.a_2,
    onPressStart: sd.a_2,
    onRelease: sd.a_2,
    onCancel: sd.a_2,
    onLongPress: sd.a_2,
    onSlide: sd.c_2,
    attachments: List<*>,
    onRemoveAttachment: sd.c_2,
    onAttachmentClick: sd.c_2,
    attachMenuOpen: Boolean,
    onPickImage: sd.a_2,
    onTakePhoto: sd.a_2,
    onPickFile: sd.a_2,
    modifier: y0.o,
    composer: m0.o,
    changed: Int,
    changed1: Int,
    changed2: Int,
) {
    val center = y0.b_2.o
    com.lorlarix.osbot.R(-1664087389)
    // changed carries ten argument slots, from pttMode to onPressStart. changed1 starts at
    // onRelease and checks nine slots, from onRelease to onTakePhoto. changed2 holds onPickFile
    // and modifier. All use the same 4-or-2 scheme.
    var dirty = if ((changed and 0xe) == 0) (if (composer.g(pttMode)) 4 else 2) or changed else changed
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.h(onAttachClick)) 32 else 16)
    }
    if ((changed and 0x380) == 0) {
        dirty = dirty or (if (composer.g(attachEnabled)) 256 else 128)
    }
    if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (composer.h(onToggleInputMode)) 2048 else 1024)
    }
    if ((changed and 0xe000) == 0) {
        dirty = dirty or (if (composer.g(true)) 16384 else 8192)
    }
    if ((changed and 0x70000) == 0) {
        dirty = dirty or (if (composer.g(isGenerating)) 131072 else 65536)
    }
    if ((changed and 0x380000) == 0) {
        dirty = dirty or (if (composer.h(onStop)) 1048576 else 524288)
    }
    if ((changed and 0x1c00000) == 0) {
        dirty = dirty or (if (composer.h(onSend)) 8388608 else 4194304)
    }
    if ((changed and 0xe000000) == 0) {
        dirty = dirty or (if (composer.h(onHintTap)) 67108864 else 33554432)
    }
    if ((changed and 0x70000000) == 0) {
        dirty = dirty or (if (composer.h(onPressStart)) 536870912 else 268435456)
    }
    var dirty1 = if ((changed1 and 0xe) == 0) changed1 or (if (composer.h(onRelease)) 4 else 2) else changed1
    if ((changed1 and 0x70) == 0) {
        dirty1 = dirty1 or (if (composer.h(onCancel)) 32 else 16)
    }
    if ((changed1 and 0x380) == 0) {
        dirty1 = dirty1 or (if (composer.h(onLongPress)) 256 else 128)
    }
    if ((changed1 and 0x1c00) == 0) {
        dirty1 = dirty1 or (if (composer.h(onSlide)) 2048 else 1024)
    }
    if ((changed1 and 0x70000) == 0) {
        dirty1 = dirty1 or (if (composer.h(onRemoveAttachment)) 131072 else 65536)
    }
    if ((changed1 and 0x380000) == 0) {
        dirty1 = dirty1 or (if (composer.h(onAttachmentClick)) 1048576 else 524288)
    }
    if ((changed1 and 0x1c00000) == 0) {
        dirty1 = dirty1 or (if (composer.g(attachMenuOpen)) 8388608 else 4194304)
    }
    if ((changed1 and 0xe000000) == 0) {
        dirty1 = dirty1 or (if (composer.h(onPickImage)) 67108864 else 33554432)
    }
    if ((changed1 and 0x70000000) == 0) {
        dirty1 = dirty1 or (if (composer.h(onTakePhoto)) 536870912 else 268435456)
    }
    var dirty2 = if ((changed2 and 0xe) == 0) changed2 or (if (!composer.h(onPickFile)) 2 else 4) else changed2
    if ((changed2 and 0x70) == 0) {
        dirty2 = dirty2 or (if (composer.f(modifier)) 32 else 16)
    }
    // The column, its rows and their spacing all use 10.
    val fullWidth = c_2.e(modifier, 1.0f)
    val spacing = 10f
    val padded = b_2.i(fullWidth, spacing)
    val columnArrangement = w.f_2(spacing)
    composer.Q(-483455358)
    val columnPolicy = r_2.a(columnArrangement, y0.b_2.w, composer)
    composer.Q(-1323940314)
    val columnHash = composer.P
    val columnLocals = composer.n()
    val factory = t1.i_2.b
    val columnContent = x0_2.h(padded)
    composer.T()
    if (composer.O) {
        composer.m(factory)
    } else {
        composer.f0()
    }
    val setMeasurePolicy = t1.i_2.e
    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
    val setLocalMap = t1.i_2.d
    m0.p_2.Q(columnLocals, composer, setLocalMap)
    val setCompositeKeyHash = t1.i_2.f
    if (composer.O || composer.H() != columnHash) {
        ComposeHelpers.updateCompositeKeyHash(columnHash, composer, columnHash, setCompositeKeyHash)
    }
    ComposeHelpers.materializeContentGroup(composer, columnContent, composer, 0, 2058660585)
    composer.Q(1449547982)
    // The list and its 0.5 outline divider appear only when there is at least one attachment.
    if (!attachments.isEmpty()) {
        // Shifting changed1 right by 12 moves onRemoveAttachment from 0x70000 to 0x70 and
        // onAttachmentClick from 0x380000 to 0x380. The 8 fills the list's first slot as given.
        val listFlags = dirty1 shr 12
        renderItemList(
            attachments, onRemoveAttachment, onAttachmentClick, composer,
            (listFlags and 0x380) or ((listFlags and 0x70) or 8),
        )
        composer.Q(-2042549896)
        val colors = composer.k(AppColorLocals.LocalAppColors) as AppColors
        composer.r(false)
        v1.j(null, 0.5f, colors.outline, composer, 48, 1)
    }
    composer.r(false)
    val base = l_2.a
    val rowModifier = c_2.e(base, 1.0f)
    val centerVertically = y0.b_2.u
    val rowArrangement = w.f_2(spacing)
    composer.Q(693286680)
    val rowPolicy = u0_2.a(rowArrangement, centerVertically, composer)
    composer.Q(-1323940314)
    val rowHash = composer.P
    val rowLocals = composer.n()
    val rowContent = x0_2.h(rowModifier)
    composer.T()
    if (composer.O) {
        composer.m(factory)
    } else {
        composer.f0()
    }
    m0.p_2.Q(rowPolicy, composer, setMeasurePolicy)
    m0.p_2.Q(rowLocals, composer, setLocalMap)
    if (composer.O || composer.H() != rowHash) {
        ComposeHelpers.updateCompositeKeyHash(rowHash, composer, rowHash, setCompositeKeyHash)
    }
    ComposeHelpers.materializeContentGroup(composer, rowContent, composer, 0, 2058660585)
    val view = composer.k(s0_2.f) as View
    // pttMode shows the keyboard toggle and the press-to-talk button; otherwise it shows the voice
    // toggle and the hint area. Either way the second element gets weight 1 and takes the
    // remaining row width.
    if (pttMode) {
        composer.Q(1531011576)
        val size = 32f
        val clipped = vf.g_2.q(c_2.l(base, size), b0.e_2.a)
        val clickable = androidx.compose.foundation.a_2.e(7, HapticToggleAction(view, onToggleInputMode, 0), clipped, false)
        composer.Q(733328855)
        val boxPolicy = w.n_2.c(center, false, composer)
        composer.Q(-1323940314)
        val boxHash = composer.P
        val boxLocals = composer.n()
        val boxContent = x0_2.h(clickable)
        composer.T()
        if (composer.O) {
            composer.m(factory)
        } else {
            composer.f0()
        }
        m0.p_2.Q(boxPolicy, composer, setMeasurePolicy)
        m0.p_2.Q(boxLocals, composer, setLocalMap)
        if (composer.O || composer.H() != boxHash) {
            ComposeHelpers.updateCompositeKeyHash(boxHash, composer, boxHash, setCompositeKeyHash)
        }
        ComposeHelpers.materializeContentGroup(composer, boxContent, composer, 0, 2058660585)
        zd.t_2.d(
            vf.g_2.K(R.drawable.ic_input_keyboard, composer), zd.t_2.I(R.string.keyboard, composer),
            c_2.l(base, size), null, null, 0.0f, null, composer, 392, 120,
        )
        ComposeHelpers.endGroups(composer, false, true, false, false)
        if (!(1.0f > 0.0)) {
            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
        }
        val element = LayoutWeightElement(true, 1.0f)
        val shifted = dirty1 shl 6
        // (dirty shr 24) and 0x70 moves onPressStart from 0x70000000 to 0x70. dirty1 shl 6 moves
        // onRelease, onCancel, onLongPress and onSlide from 0xe..0x1c00 to 0x380..0x70000. The
        // modifier slot stays 0, since the weight element is built anew each time.
        renderPttButton(
            element, onPressStart, onRelease, onCancel, onLongPress, onSlide, composer,
            ((dirty shr 24) and 0x70) or (shifted and 0x380) or (shifted and 0x1c00) or (shifted and 0xe000) or
                (shifted and 0x70000),
        )
        composer.r(false)
    } else {
        composer.Q(1531012753)
        val size = 32f
        val clipped = vf.g_2.q(c_2.l(base, size), b0.e_2.a)
        val clickable = androidx.compose.foundation.a_2.e(7, HapticToggleAction(view, onToggleInputMode, 1), clipped, false)
        composer.Q(733328855)
        val boxPolicy = w.n_2.c(center, false, composer)
        composer.Q(-1323940314)
        val boxHash = composer.P
        val boxLocals = composer.n()
        val boxContent = x0_2.h(clickable)
        composer.T()
        if (composer.O) {
            composer.m(factory)
        } else {
            composer.f0()
        }
        m0.p_2.Q(boxPolicy, composer, setMeasurePolicy)
        m0.p_2.Q(boxLocals, composer, setLocalMap)
        if (composer.O || composer.H() != boxHash) {
            ComposeHelpers.updateCompositeKeyHash(boxHash, composer, boxHash, setCompositeKeyHash)
        }
        ComposeHelpers.materializeContentGroup(composer, boxContent, composer, 0, 2058660585)
        zd.t_2.d(
            vf.g_2.K(R.drawable.ic_input_voice, composer), zd.t_2.I(R.string.voice_input, composer),
            c_2.l(base, size), null, null, 0.0f, null, composer, 392, 120,
        )
        ComposeHelpers.endGroups(composer, false, true, false, false)
        val hint = zd.t_2.I(R.string.voice_input_hint, composer)
        if (!(1.0f > 0.0)) {
            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
        }
        val element = LayoutWeightElement(true, 1.0f)
        val shifted = dirty1 shl 12
        // (dirty shr 18) and 0x1f80 moves onHintTap and onPressStart from 0xe000000 and 0x70000000
        // to 0x380 and 0x1c00. dirty1 shl 12 moves onRelease through onSlide to 0xe000..0x1c00000.
        // The hint and modifier slots stay 0.
        renderHintText(
            hint, element, onHintTap, onPressStart, onRelease, onCancel, onLongPress, onSlide, composer,
            ((dirty shr 18) and 0x1f80) or (shifted and 0xe000) or (shifted and 0x70000) or (shifted and 0x380000) or
                (shifted and 0x1c00000),
        )
        composer.r(false)
    }
    val actionsArrangement = w.f_2(spacing)
    composer.Q(693286680)
    val actionsPolicy = u0_2.a(actionsArrangement, centerVertically, composer)
    composer.Q(-1323940314)
    val actionsHash = composer.P
    val actionsLocals = composer.n()
    val actionsContent = x0_2.h(base)
    composer.T()
    if (composer.O) {
        composer.m(factory)
    } else {
        composer.f0()
    }
    m0.p_2.Q(actionsPolicy, composer, setMeasurePolicy)
    m0.p_2.Q(actionsLocals, composer, setLocalMap)
    if (composer.O || composer.H() != actionsHash) {
        ComposeHelpers.updateCompositeKeyHash(actionsHash, composer, actionsHash, setCompositeKeyHash)
    }
    ComposeHelpers.materializeContentGroup(composer, actionsContent, composer, 0, 2058660585)
    // While generating, only the stop button shows. Otherwise the attachment menu from m1.c_2.a
    // appears, plus a send button when attachments exist; this panel has no text field, so
    // attachments are the only thing that adds send.
    if (isGenerating) {
        composer.Q(1135462943)
        // onStop's slot, 0x380000, shifted right by 18 lands on 0xe, the stop button's only slot.
        renderStopButton(onStop, composer, (dirty shr 18) and 0xe)
        composer.r(false)
    } else {
        composer.Q(1135463017)
        val shifted = dirty1 shr 15
        m1.c_2.a(
            onAttachClick, attachEnabled, attachMenuOpen, onPickImage, onTakePhoto, onPickFile, composer,
            ((dirty shr 3) and 0x7e) or (shifted and 0x380) or (shifted and 0x1c00) or (shifted and 0xe000) or
                ((dirty2 shl 15) and 0x70000),
        )
        if (!attachments.isEmpty()) {
            // Send is always enabled here. The constant-true slot 0xe000 feeds its enabled slot,
            // and onSend's slot 0x1c00000 feeds its onClick slot.
            renderSendButton(true, onSend, composer, ((dirty shr 12) and 0xe) or ((dirty shr 18) and 0x70))
        }
        composer.r(false)
    }
    ComposeHelpers.endGroups(composer, false, true, false, false)
    ComposeHelpers.endGroups(composer, false, true, false, false)
    composer.r(false)
    composer.r(true)
    composer.r(false)
    composer.r(false)
    val scope = composer.t()
    if (scope != null) {
        scope.d = InputRowRestart(
            pttMode, onAttachClick, attachEnabled, onToggleInputMode, isGenerating, onStop, onSend, onHintTap,
            onPressStart, onRelease, onCancel, onLongPress, onSlide, attachments, onRemoveAttachment,
            onAttachmentClick, attachMenuOpen, onPickImage, onTakePhoto, onPickFile, modifier, changed, changed1,
            changed2,
        )
    }
}

/** Text-mode panel: items, text field, voice status and action buttons. */
fun renderInputField(
    value: h2.v_2,
    onValueChange: s1_2,
    onSend: ClickLambda,
    onAttachClick: sd.a_2,
    attachEnabled: Boolean,
    attachments: List<*>,
    onRemoveAttachment: sd.c_2,
    isGenerating: Boolean,
    onStop: sd.a_2,
    voiceMode: Boolean,
    voiceState: VoiceState,
    voiceText: String,
    onToggleVoiceMode: sd.a_2,
    isListening: Boolean,
    focusRequester: c1.n_2,
    focusHandler: y_2,
    onAttachmentClick: sd.c_2,
    attachMenuOpen: Boolean,
    onPickImage: sd.a_2,
    onTakePhoto: sd.a_2,
    onPickFile: sd.a_2,
    modifier: y0.o,
    composer: m0.o,
    changed: Int,
    changed1: Int,
    changed2: Int,
) {
    com.lorlarix.osbot.R(760812626)
    val annotated = value.a
    val currentText = annotated.k
    val fieldText = annotated.k
    // Content means text that u_2.P does not match, or at least one attachment; it decides the
    // send button below.
    val hasContent = !(u_2.P(currentText) && attachments.isEmpty())
    val listening = voiceState is ListeningState
    val recognizing = voiceState is RecognizingState
    val fullWidth = c_2.e(modifier, 1.0f)
    val spacing = 10f
    val padded = b_2.i(fullWidth, spacing)
    val columnArrangement = w.f_2(spacing)
    composer.Q(-483455358)
    val start = y0.b_2.w
    val columnPolicy = r_2.a(columnArrangement, start, composer)
    composer.Q(-1323940314)
    val columnHash = composer.P
    val columnLocals = composer.n()
    val factory = t1.i_2.b
    val columnContent = x0_2.h(padded)
    composer.T()
    if (composer.O) {
        composer.m(factory)
    } else {
        composer.f0()
    }
    val setMeasurePolicy = t1.i_2.e
    m0.p_2.Q(columnPolicy, composer, setMeasurePolicy)
    val setLocalMap = t1.i_2.d
    m0.p_2.Q(columnLocals, composer, setLocalMap)
    val setCompositeKeyHash = t1.i_2.f
    if (composer.O || composer.H() != columnHash) {
        ComposeHelpers.updateCompositeKeyHash(columnHash, composer, columnHash, setCompositeKeyHash)
    }
    ComposeHelpers.materializeContentGroup(composer, columnContent, composer, 0, 2058660585)
    composer.Q(-1844123341)
    if (!attachments.isEmpty()) {
        renderItemList(
            attachments, onRemoveAttachment, onAttachmentClick, composer,
            ((changed shr 18) and 0x70) or 8 or ((changed1 shr 15) and 0x380),
        )
        composer.Q(-2042549896)
        val colors = composer.k(AppColorLocals.LocalAppColors) as AppColors
        composer.r(false)
        v1.j(null, 0.5f, colors.outline, composer, 48, 1)
    }
    composer.r(false)
    val base = l_2.a
    val innerModifier = c_2.e(base, 1.0f)
    val innerSpacing = q_2.i(R.dimen.spacing_xs, composer)
    val innerArrangement = w.f_2(innerSpacing)
    composer.Q(-483455358)
    val innerPolicy = r_2.a(innerArrangement, start, composer)
    composer.Q(-1323940314)
    val innerHash = composer.P
    val innerLocals = composer.n()
    val innerContent = x0_2.h(innerModifier)
    composer.T()
    if (composer.O) {
        composer.m(factory)
    } else {
        composer.f0()
    }
    m0.p_2.Q(innerPolicy, composer, setMeasurePolicy)
    m0.p_2.Q(innerLocals, composer, setLocalMap)
    if (composer.O || composer.H() != innerHash) {
        ComposeHelpers.updateCompositeKeyHash(innerHash, composer, innerHash, setCompositeKeyHash)
    }
    ComposeHelpers.materializeContentGroup(composer, innerContent, composer, 0, 2058660585)
    val fieldBoxWidth = c_2.e(base, 1.0f)
    val startPadding = 4f
    val fieldBoxModifier = b_2.m(fieldBoxWidth, startPadding, startPadding, q_2.i(R.dimen.spacing_xs, composer), 0.0f, 8)
    composer.Q(733328855)
    val boxPolicy = w.n_2.c(y0.b_2.k, false, composer)
    composer.Q(-1323940314)
    val boxHash = composer.P
    val boxLocals = composer.n()
    val boxContent = x0_2.h(fieldBoxModifier)
    composer.T()
    if (composer.O) {
        composer.m(factory)
    } else {
        composer.f0()
    }
    m0.p_2.Q(boxPolicy, composer, setMeasurePolicy)
    m0.p_2.Q(boxLocals, composer, setLocalMap)
    if (composer.O || composer.H() != boxHash) {
        ComposeHelpers.updateCompositeKeyHash(boxHash, composer, boxHash, setCompositeKeyHash)
    }
    boxContent.invoke(t1_2(composer), composer, 0)
    composer.Q(2058660585)
    composer.Q(-2042549896)
    val colorsLocal = AppColorLocals.LocalAppColors
    val cursorColors = composer.k(colorsLocal) as AppColors
    composer.r(false)
    // The cursor brush is built from the theme accent on every composition.
    val cursorBrush = l0_2(cursorColors.accent)
    // While listening with an empty field, the field collapses so the status text shows instead.
    val focusModifier = androidx.compose.ui.focus.a_2.a(
        if (voiceMode && isListening && u_2.P(fieldText)) v4.e0_2.i(c_2.l(base, 0f), 0.0f) else c_2.e(base, 1.0f),
        focusRequester,
    )
    composer.Q(-1078549308)
    // Decides whether FocusChangeAction is rebuilt from the three bits of changed1 under 0x380000.
    // With those bits at 2 or 6 it always is; at 0, 4, 5 or 7, composer.h(focusHandler) decides;
    // at 1 or 3 the stored action is reused.
    val handlerChanged = ((((changed1 and 0x380000) xor 0x180000) > 1048576) && composer.h(focusHandler)) ||
        ((changed1 and 0x180000) == 1048576)
    var slot = composer.H()
    if (handlerChanged || slot === m0.k_2.a) {
        slot = FocusChangeAction(0, focusHandler)
        composer.c0(slot)
    }
    composer.r(false)
    val fieldModifier = androidx.compose.ui.focus.a_2.b(focusModifier, slot as sd.c_2)
    val fontSize = intToSp(16)
    composer.Q(-2042549896)
    val textColors = composer.k(colorsLocal) as AppColors
    composer.r(false)
    val textColor = textColors.textPrimary
    // The field receives value, onValueChange, the focus-aware modifier, textPrimary at
    // intToSp(16) and the accent cursor brush. InputDecoration gets value plus the voice flags.
    c0.d1_2.c(
        value, onValueChange, fieldModifier, b2.a0_2(textColor, fontSize, null, null, 0L, 0L, 16777212), null, null,
        5, 0, null, null, null, cursorBrush,
        u0.f_2.b(composer, -1841236650, InputDecoration(value, voiceMode, isListening, voiceState)), composer,
        (changed and 0x1c00) or ((changed and 0xe) or 0x30000000 or (changed and 0x70)),
    )
    composer.Q(1944576696)
    // Uses the same condition that collapses the field in focusModifier, so the status text
    // appears exactly when the field is hidden.
    if (voiceMode && isListening && u_2.P(fieldText)) {
        renderStatusText(voiceState, voiceText, composer, (changed1 shr 3) and 0x7e)
    }
    ComposeHelpers.endGroups(composer, false, false, true, false)
    composer.r(false)
    composer.Q(-1844120763)
    // When the field already holds text, non-u_2.P voiceText is shown beneath it in textSecondary
    // instead of replacing it.
    if (voiceMode && isListening && !u_2.P(fieldText) && !u_2.P(voiceText)) {
        val statusSize = intToSp(16)
        composer.Q(-2042549896)
        val statusColors = composer.k(colorsLocal) as AppColors
        composer.r(false)
        val statusColor = statusColors.textSecondary
        t7_2.b(
            voiceText,
            b_2.m(c_2.e(base, 1.0f), startPadding, 0.0f, q_2.i(R.dimen.spacing_xs, composer), 0.0f, 10),
            statusColor, statusSize, null, null, 0L, null, 0L, 0, false, 3, 0, null, null, composer,
            ((changed1 shr 6) and 0xe) or 0xc00, 3072, 122864,
        )
    }
    ComposeHelpers.endGroups(composer, false, false, true, false)
    composer.r(false)
    val actionsModifier = c_2.e(base, 1.0f)
    val spaceBetween = w.i_2.f
    val centerVertically = y0.b_2.u
    composer.Q(693286680)
    val actionsPolicy = u0_2.a(spaceBetween, centerVertically, composer)
    composer.Q(-1323940314)
    val actionsHash = composer.P
    val actionsLocals = composer.n()
    val actionsContent = x0_2.h(actionsModifier)
    composer.T()
    if (composer.O) {
        composer.m(factory)
    } else {
        composer.f0()
    }
    m0.p_2.Q(actionsPolicy, composer, setMeasurePolicy)
    m0.p_2.Q(actionsLocals, composer, setLocalMap)
    if (composer.O || composer.H() != actionsHash) {
        ComposeHelpers.updateCompositeKeyHash(actionsHash, composer, actionsHash, setCompositeKeyHash)
    }
    ComposeHelpers.materializeContentGroup(composer, actionsContent, composer, 0, 2058660585)
    // The outer row uses arrangement w.i_2.f, with the voice toggle first and the nested row of
    // buttons after it.
    renderVoiceButton(voiceMode, onToggleVoiceMode, composer, (changed1 and 0xe) or ((changed1 shr 6) and 0x70))
    val buttonsArrangement = w.f_2(spacing)
    composer.Q(693286680)
    val buttonsPolicy = u0_2.a(buttonsArrangement, centerVertically, composer)
    composer.Q(-1323940314)
    val buttonsHash = composer.P
    val buttonsLocals = composer.n()
    val buttonsContent = x0_2.h(base)
    composer.T()
    if (composer.O) {
        composer.m(factory)
    } else {
        composer.f0()
    }
    m0.p_2.Q(buttonsPolicy, composer, setMeasurePolicy)
    m0.p_2.Q(buttonsLocals, composer, setLocalMap)
    if (composer.O || composer.H() != buttonsHash) {
        ComposeHelpers.updateCompositeKeyHash(buttonsHash, composer, buttonsHash, setCompositeKeyHash)
    }
    ComposeHelpers.materializeContentGroup(composer, buttonsContent, composer, 0, 2058660585)
    // While generating, the stop button takes the place of the attachment menu.
    if (isGenerating) {
        composer.Q(-1078546833)
        renderStopButton(onStop, composer, (changed shr 27) and 0xe)
        composer.r(false)
    } else {
        composer.Q(-1078546759)
        val shifted1 = changed1 shr 18
        val shifted2 = changed2 shl 12
        m1.c_2.a(
            onAttachClick, attachEnabled, attachMenuOpen, onPickImage, onTakePhoto, onPickFile, composer,
            ((changed shr 12) and 0x7e) or (shifted1 and 0x380) or (shifted1 and 0x1c00) or (shifted2 and 0xe000) or
                (shifted2 and 0x70000),
        )
        composer.r(false)
    }
    // Send branches, in order: any content gives an enabled send. With no content, generating
    // still adds an enabled send beside stop. Voice mode while listening or recognizing gives a
    // disabled send wired to ChatInputDefaults.noOpAction. Otherwise there is no send button. Each
    // branch has its own group key.
    if (hasContent) {
        composer.Q(-1078546254)
        renderSendButton(true, onSend, composer, ((changed shr 9) and 0xe) or ((changed shr 3) and 0x70))
        composer.r(false)
    } else if (isGenerating) {
        composer.Q(-1078546170)
        renderSendButton(true, onSend, composer, ((changed shr 9) and 0xe) or ((changed shr 3) and 0x70))
        composer.r(false)
    } else if (voiceMode && (listening || recognizing) && !hasContent) {
        composer.Q(-1078546010)
        renderSendButton(false, ChatInputDefaults.noOpAction, composer, 54)
        composer.r(false)
    } else {
        composer.Q(-1078545951)
        composer.r(false)
    }
    ComposeHelpers.endGroups(composer, false, true, false, false)
    ComposeHelpers.endGroups(composer, false, true, false, false)
    composer.r(false)
    composer.r(true)
    composer.r(false)
    composer.r(false)
    val scope = composer.t()
    if (scope != null) {
        scope.d = InputFieldRestart(
            value, onValueChange, onSend, onAttachClick, attachEnabled, attachments, onRemoveAttachment,
            isGenerating, onStop, voiceMode, voiceState, voiceText, onToggleVoiceMode, isListening, focusRequester,
            focusHandler, onAttachmentClick, attachMenuOpen, onPickImage, onTakePhoto, onPickFile, modifier, changed,
            changed1, changed2,
        )
    }
}

fun setBooleanState(state: v0_2, value: Boolean) {
    state.value = value
}

/** Copy of [array] with [key] and [value] inserted at [index]. */
fun insertEntryAtIndex(array: Array<Any?>, index: Int, key: Any?, value: Any?): Array<Any?> {
    // The result is two cells longer: key lands at index and value at index + 1, and fd.l_2 copies
    // the other cells around them. A 4-cell array with index 2 yields 6 cells, with key at 2 and
    // value at 3.
    val result = arrayOfNulls<Any?>(array.size + 2)
    fd.l_2.P(array, result, 0, index, 6)
    fd.l_2.N(array, result, index + 2, index, array.size)
    result[index] = key
    result[index + 1] = value
    return result
}

fun logTask(task: ef.a_2, queue: ef.b_2, message: String) {
    // The message is left-aligned and padded to 22 characters, so "run" is followed by 19 spaces.
    // The line is written at fine level, with queue.b before it and task.a after it.
    ef.c_2.i.fine("${queue.b} ${String.format("%-22s", message)}: ${task.a}")
}

/** Copy of [array] without the two cells at [index]. */
fun removeEntryAtIndex(index: Int, array: Array<Any?>): Array<Any?> {
    // The result is two cells shorter, so a 6-cell array with index 2 yields 4 cells. An array
    // with fewer than two cells gives a negative size, and arrayOfNulls throws.
    val result = arrayOfNulls<Any?>(array.size - 2)
    fd.l_2.P(array, result, 0, index, 6)
    fd.l_2.N(array, result, index, index + 2, array.size)
    return result
}

/** Copy of [array] without the cell at [index]. */
fun removeCellAtIndex(index: Int, array: Array<Any?>): Array<Any?> {
    // The result is one cell shorter: removing index 1 from 3 cells leaves 2. An empty array gives
    // size -1, and arrayOfNulls throws.
    val result = arrayOfNulls<Any?>(array.size - 1)
    fd.l_2.P(array, result, 0, index, 6)
    fd.l_2.N(array, result, index, index + 1, array.size)
    return result
}

fun beginAsyncSection(cookie: Int, methodName: String) {
    // Uses the same split as setCounter: s4.a_2.a on SDK 29 and later, otherwise a reflected
    // asyncTraceBegin cached in m1.c_2.f. The cookie and name pair this call with endAsyncSection.
    if (Build.VERSION.SDK_INT >= 29) {
        s4.a_2.a(cookie, methodName)
        return
    }
    try {
        if (m1.c_2.f == null) {
            m1.c_2.f = Trace::class.java.getMethod(
                "asyncTraceBegin", java.lang.Long.TYPE, String::class.java, Integer.TYPE,
            )
        }
        m1.c_2.f.invoke(null, m1.c_2.d, methodName, cookie)
    } catch (e: Exception) {
        m1.c_2.v("asyncTraceBegin", e)
    }
}

fun withBorder(modifier: y0.o, width: Float, color: Long, shape: j0_2): y0.o {
    // The color is wrapped in l0_2, and the border element is chained after the existing modifier.
    val brush = l0_2(color)
    return modifier.j(BorderModifierNodeElement(width, brush, shape))
}

fun convertDurationUnit(value: Double, sourceUnit: ce.c_2, targetUnit: ce.c_2): Double {
    // Asks how many target units make one source unit. Seconds to milliseconds gives 1000, so the
    // value is multiplied. Milliseconds to seconds rounds down to 0, so the fallback instead
    // divides the value by 1000, the number of milliseconds in a second.
    val convert = targetUnit.`getTimeUnit$kotlin_stdlib`().convert(1L, sourceUnit.`getTimeUnit$kotlin_stdlib`())
    if (convert > 0L) {
        return value * convert
    }
    return value / sourceUnit.`getTimeUnit$kotlin_stdlib`().convert(1L, targetUnit.`getTimeUnit$kotlin_stdlib`())
}

fun createFontFamilyResolver(context: Context): g2.e_2 {
    val loader = ha.o()
    context.applicationContext
    // fontWeightAdjustment is only read on SDK 31 and later; older releases use 0.
    val weightAdjustment =
        if (Build.VERSION.SDK_INT >= 31) context.resources.configuration.fontWeightAdjustment else 0
    val adapter = g2.a_2(weightAdjustment)
    return g2.e_2(loader, adapter)
}

/** Drops the FTS content sync triggers left in the database. */
fun dropFtsSyncTriggers(db: n4.a_2) {
    val triggerNames = gd.b_2()
    // Reads every trigger name from sqlite_master.
    val cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'")
    try {
        while (cursor.moveToNext()) {
            triggerNames.add(cursor.getString(0))
        }
    } catch (e: Throwable) {
        // On a read failure, bg.e_2.S receives the cursor and the exception, and the exception is
        // rethrown; on success the cursor is closed below.
        try {
            throw e
        } finally {
            bg.e_2.S(cursor, e)
        }
    }
    cursor.close()
    // All names are collected and the cursor is closed before any DROP runs, so no statement
    // changes sqlite_master while it is still being read.
    val iterator = e5.f_2.f(triggerNames).listIterator(0)
    while (true) {
        val names = iterator as gd.a_2
        if (!names.hasNext()) {
            return
        }
        val triggerName = names.next() as String
        // Only names that u_2.V accepts with "room_fts_content_sync_" are dropped; IF EXISTS keeps
        // an already-gone trigger from raising an error.
        if (u_2.V(triggerName, "room_fts_content_sync_", false)) {
            db.execSQL("DROP TRIGGER IF EXISTS " + triggerName)
        }
    }
}

fun endAsyncSection(cookie: Int, methodName: String) {
    // Mirrors beginAsyncSection, using s4.a_2.b or a reflected asyncTraceEnd cached in m1.c_2.g.
    // The cookie and name must match the begin call.
    if (Build.VERSION.SDK_INT >= 29) {
        s4.a_2.b(cookie, methodName)
        return
    }
    try {
        if (m1.c_2.g == null) {
            m1.c_2.g = Trace::class.java.getMethod(
                "asyncTraceEnd", java.lang.Long.TYPE, String::class.java, Integer.TYPE,
            )
        }
        m1.c_2.g.invoke(null, m1.c_2.d, methodName, cookie)
    } catch (e: Exception) {
        m1.c_2.v("asyncTraceEnd", e)
    }
}

/** Formats nanoseconds as a rounded, right-aligned duration in s, ms or µs. */
fun formatDuration(nanos: Long): String {
    // Each unit rounds half away from zero by adding or subtracting half a unit before the integer
    // division. The boundaries sit at 999500 and 999500000, so 999499 ns gives 999 µs while 999500
    // ns gives 1 ms, and -1500 ns gives -2 µs.
    val text = if (nanos <= -999500000L) {
        ((nanos - 500000000) / 1000000000).toString() + " s "
    } else if (nanos <= -999500L) {
        ((nanos - 500000) / 1000000).toString() + " ms"
    } else if (nanos <= 0L) {
        ((nanos - 500) / 1000).toString() + " \u00b5s"
    } else if (nanos < 999500L) {
        ((nanos + 500) / 1000).toString() + " \u00b5s"
    } else if (nanos < 999500000L) {
        ((nanos + 500000) / 1000000).toString() + " ms"
    } else {
        ((nanos + 500000000) / 1000000000).toString() + " s "
    }
    // Left-pads to six characters, and " s " carries a trailing space so every unit is three
    // characters wide. For example, 1499999 ns gives "  1 ms".
    return String.format("%6s", text)
}
