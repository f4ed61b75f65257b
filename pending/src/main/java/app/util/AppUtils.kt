/*
 * A set of standalone helpers that share no state, apart from three nullable top-level holders.
 * Byte helpers read and write little-endian integers, and poly1305Mac uses readUInt32LittleEndian
 * and writeInt64LittleEndian to build a 16-byte tag, while cmacShiftLeft doubles a block for CMAC.
 * Stream helpers copy, read fully and parse WebP size headers, with readAllBytes built on
 * copyStream and readVp8lSize on skipFourBytes. ComposeAccessibilityHost, SpecLevelConfigDialog
 * and SpecLevelSelector keep values in composer slots read with H and stored with c0. They refill
 * a slot only when it is empty or its inputs changed, and at the end they put a lambda built from
 * their arguments on the scope.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.accessibility.AccessibilityManager
import app.theme.AppColorPalettes
import app.theme.AppColors
import app.xiaomi.ui.DropdownMenuContent
import app.xiaomi.ui.FlagSetEight
import app.xiaomi.ui.TypeLevelOption
import com.lorlarix.osbot.R
import com.lorlarix.osbot.agent.model.ImageContent
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import com.lorlarix.osbot.event.OSEvent
import com.lorlarix.osbot.event.TaskForegroundService
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecTypeLevel
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import com.lorlarix.osbot.ui.settings.SettingsButtonLambda
import com.lorlarix.osbot.ui.settings.SettingsComposableLambda2
import com.lorlarix.osbot.ui.settings.SettingsContentLambda
import com.lorlarix.osbot.ui.settings.SettingsLambda
import com.lorlarix.osbot.ui.settings.SettingsScreenLambda
import app.call.ui.a0_2
import app.call.ui.t7_2
import app.call.ui.v1
import app.call.ui.v7_2
import app.call.ui.x7_2
import k0.j
import app.task.coroutine.k_2
import app.task.coroutine.o
import app.task.coroutine.p_2
import app.task.coroutine.q0_2
import app.task.coroutine.t1_2
import app.task.coroutine.v0_2
import app.task.coroutine.z0_2
import app.chat.ui.z_2
import r1.h0
import r1.w0_2
import r1.x0_2
import r2.t_2
import t1.i_2
import app.platform.h1_2
import app.platform.s0_2
import app.layout.r_2
import app.util5.q_2
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

/**
 * Data, Auth and Password are mutable top-level holders that start as null, so any reader must
 * handle null.
 */
var Data: i1.f_2? = null

var Auth: i1.f_2? = null

var Password: i1.f_2? = null

/**
 * Writes the low four bytes of value into arr at startIndex..startIndex+3, least significant byte
 * first, and drops bits above 32. arr needs four bytes of room or an index exception is thrown.
 * For example 0x11223344 becomes 44 33 22 11.
 */
fun writeInt64LittleEndian(
    arr: ByteArray,
    value: Long,
    startIndex: Int,
) {
    var v = value
    var i = 0
    while (i < 4) {
        arr[startIndex + i] = (v and 0xFF).toByte()
        v = v shr 8
        i++
    }
}

/**
 * dirty gathers one bit group per parameter: owner under mask 0xe, accessibilityManagerState under
 * 0x70 and content under 0x380. Bits the caller set in changed are kept, and otherwise 4 or 2 is
 * filled in from composer.h or composer.f.
 */
fun ComposeAccessibilityHost(
    owner: sd.a_2,
    accessibilityManagerState: t_2,
    content: u0.a_2,
    composer: o,
    changed: Int,
) {
    com.lorlarix.osbot.R(-727958629)
    var dirty = if ((changed and 6) == 0) {
        (if (composer.h(owner)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.f(accessibilityManagerState)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.h(content)) 256 else 128)
    }
    // The else branch is skipped only when the tested bits hold exactly 2, 16 and 128 with bit 0
    // clear, meaning all three parameters carry the 2 flag, and composer.z() is also true.
    if ((dirty and 0x93) == 146 && composer.z()) {
        composer.L()
    } else {
        val composeView = composer.k(s0_2.f) as View
        val density = composer.k(h1_2.e) as n2.b_2
        val layoutDirection = composer.k(h1_2.k) as n2.l_2
        val androidContext = composer.k(s0_2.b) as Context
        val systemAccessibilityManager =
            androidContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        val parentCompositionContext = p_2.L(composer)
        val currentContent = p_2.M(content, composer)
        val uiId = lf.d_2.D(arrayOf<Any>(), null, k0.f_2.k, composer, 6) as UUID

        composer.Q(-246571105)
        val managerChanged = composer.f(systemAccessibilityManager)
        var cachedView = composer.H()
        // empty is the marker each slot value is compared against, to tell a never-filled slot
        // from a stored one.
        val empty = k_2.a
        // The popup is built once and rebuilt only when systemAccessibilityManager compares as
        // changed. The touch-exploration flag is read only at build time, so toggling it later
        // while the manager stays the same keeps the old value. A null manager gives false.
        if (managerChanged || cachedView === empty) {
            val popup = j(
                owner,
                composeView,
                accessibilityManagerState,
                systemAccessibilityManager != null && systemAccessibilityManager.isTouchExplorationEnabled,
                density,
                uiId,
            )
            val popupContent = u0.a_2(SettingsComposableLambda2(23, popup, currentContent), true, -493861435)
            // The parent context and content are set before the popup is cached, so the stored
            // instance is complete whenever a later pass reuses it.
            popup.setParentCompositionContext(parentCompositionContext)
            popup.D.value = popupContent
            popup.E = true
            composer.c0(popup)
            cachedView = popup
        }
        val view = cachedView as j
        composer.r(false)

        composer.Q(-246570114)
        val viewChanged = composer.h(view)
        // ownerBits == 4 means owner arrived with the 4 flag. That forces the dispose and
        // side-effect values to be rebuilt, as does a new view or layoutDirection.
        val ownerBits = dirty and 0xe
        val disposeChanged = viewChanged or (ownerBits == 4) or composer.f(layoutDirection)
        var cachedDispose = composer.H()
        if (disposeChanged || cachedDispose === empty) {
            cachedDispose = a1.e_2(view, owner, layoutDirection, 15)
            composer.c0(cachedDispose)
        }
        val disposeEffect = cachedDispose as sd.c_2
        composer.r(false)
        // While view, owner flag and layoutDirection stay the same, p_2.e receives the same cached
        // disposeEffect instance.
        p_2.e(view, disposeEffect, composer)

        composer.Q(-246569778)
        val sideEffectChanged = composer.h(view) or (ownerBits == 4) or composer.f(layoutDirection)
        var cachedSideEffect = composer.H()
        if (sideEffectChanged || cachedSideEffect === empty) {
            cachedSideEffect = bf.m_2(view, owner, layoutDirection, 10)
            composer.c0(cachedSideEffect)
        }
        val sideEffect = cachedSideEffect as sd.a_2
        composer.r(false)
        p_2.h(sideEffect, composer)

        composer.Q(-246569371)
        // The positioning callback depends on the view alone, so only a new popup instance
        // replaces it.
        val positionChanged = composer.h(view)
        var cachedPosition = composer.H()
        if (positionChanged || cachedPosition === empty) {
            cachedPosition = k0.c_2(view, 0)
            composer.c0(cachedPosition)
        }
        val onPositioned = cachedPosition as sd.c_2
        composer.r(false)
        val startModifier = androidx.compose.ui.layout.a_2.d(y0.l_2.a, onPositioned)

        composer.Q(-246568902)
        // The measure policy is rebuilt for a new view or layoutDirection, but not for a new
        // owner.
        val policyChanged = composer.h(view) or composer.f(layoutDirection)
        var cachedPolicy = composer.H()
        if (policyChanged || cachedPolicy === empty) {
            cachedPolicy = k0.e_2(view, layoutDirection, 0)
            composer.c0(cachedPolicy)
        }
        val measurePolicy = cachedPolicy as h0
        composer.r(false)

        // Emits the layout node that hosts the popup.
        composer.Q(-1323940314)
        val compositeKeyHash = composer.P
        val localMap = composer.n()
        val constructor = i_2.b
        val skippableUpdate = x0_2.h(startModifier)
        composer.T()
        if (composer.O) {
            composer.m(constructor)
        } else {
            composer.f0()
        }
        p_2.Q(measurePolicy, composer, i_2.e)
        p_2.Q(localMap, composer, i_2.d)
        val setCompositeKeyHash = i_2.f
        if (composer.O || composer.H() != compositeKeyHash) {
            z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
        }
        z_2.x(0, skippableUpdate, t1_2(composer), composer, 2058660585)
        w.k_2.g(composer, false, true, false)
    }
    // This runs on both branches. When composer.t() returns a scope, its d gets a
    // SettingsScreenLambda built from the original arguments and the unmodified changed value, not
    // dirty.
    val scope = composer.t()
    if (scope != null) {
        scope.d = SettingsScreenLambda(owner, accessibilityManagerState, content, changed, 3)
    }
}

/**
 * Packs start into the upper 32 bits and end into the lower 32 bits of one Long. Infix calls bind
 * left to right, so the shift happens before the or. Example: start 3 and end 5 give 3·2^32 + 5 =
 * 12884901893.
 */
fun packTextRange(
    start: Int,
    end: Int,
): Long {
    // Both values must be non-negative, so toULong never sign-extends end into the upper half.
    // start greater than end is still accepted.
    require(start >= 0) { "start cannot be negative. [start: $start, end: $end]" }
    require(end >= 0) { "end cannot be negative. [start: $start, end: $end]" }

    // Pack two Int values into a single Long by shifting one of them into left-most 32 bits.
    val value = (start.toULong() shl 32 or end.toULong()).toLong()

    return value
}

/**
 * Shows a dialog through a0_2.a with five local states seeded from currentConfig: four levels via
 * p_2.H and showProprietary via p_2.I. Each state is created only when its slot is empty. After
 * the first composition, edits live in these states, and a different currentConfig passed later
 * does not reset them.
 */
fun SpecLevelConfigDialog(
    currentConfig: SpecTypeLevelConfig,
    onConfigChanged: a1.e_2,
    onDismiss: sd.a_2,
    composer: o,
    changed: Int,
) {
    com.lorlarix.osbot.R(984743365)
    // Only currentConfig and onConfigChanged are compared here, while onDismiss's bits come from
    // changed as given.
    if (((changed or (if (composer.f(currentConfig)) 4 else 2) or (if (composer.h(onConfigChanged)) 32 else 16)) and
            0x2db) == 146 && composer.z()
    ) {
        composer.L()
    } else {
        composer.Q(-71138858)
        var cachedService = composer.H()
        val empty = k_2.a
        if (cachedService === empty) {
            cachedService = p_2.H(currentConfig.serviceLevel)
            composer.c0(cachedService)
        }
        val serviceLevelState = cachedService as z0_2
        // The same pattern repeats for propertyLevel, actionLevel and eventLevel, each with its
        // own key passed to a7.b_2.e and each falling back to p_2.H only on an empty slot.
        var cachedProperty = a7.b_2.e(-71138774, composer, false)
        if (cachedProperty === empty) {
            cachedProperty = p_2.H(currentConfig.propertyLevel)
            composer.c0(cachedProperty)
        }
        val propertyLevelState = cachedProperty as z0_2
        var cachedAction = a7.b_2.e(-71138691, composer, false)
        if (cachedAction === empty) {
            cachedAction = p_2.H(currentConfig.actionLevel)
            composer.c0(cachedAction)
        }
        val actionLevelState = cachedAction as z0_2
        var cachedEvent = a7.b_2.e(-71138611, composer, false)
        if (cachedEvent === empty) {
            cachedEvent = p_2.H(currentConfig.eventLevel)
            composer.c0(cachedEvent)
        }
        val eventLevelState = cachedEvent as z0_2
        var cachedProprietary = a7.b_2.e(-71138527, composer, false)
        if (cachedProprietary === empty) {
            // showProprietary uses p_2.I with q0_2.o instead of p_2.H, and its holder is read back
            // as v0_2 rather than z0_2.
            cachedProprietary = p_2.I(currentConfig.showProprietary, q0_2.o)
            composer.c0(cachedProprietary)
        }
        val showProprietaryState = cachedProprietary as v0_2
        composer.r(false)
        val shape = b0.e_2.a(16)
        // The states reach both the SettingsButtonLambda slot, together with onConfigChanged, and
        // the SettingsContentLambda body. onDismiss is passed directly and also through the
        // SettingsLambda slot, and FlagSetEight.title supplies the title.
        a0_2.a(
            onDismiss,
            u0.f_2.b(
                composer,
                -670594035,
                SettingsButtonLambda(
                    onConfigChanged,
                    serviceLevelState,
                    propertyLevelState,
                    actionLevelState,
                    eventLevelState,
                    showProprietaryState,
                    7,
                ),
            ),
            null,
            u0.f_2.b(composer, 733275151, SettingsLambda(onDismiss, 4)),
            FlagSetEight.title,
            u0.f_2.b(
                composer,
                -1455888366,
                SettingsContentLambda(
                    serviceLevelState,
                    propertyLevelState,
                    actionLevelState,
                    eventLevelState,
                    showProprietaryState,
                ),
            ),
            shape,
            0L,
            0L,
            0L,
            0L,
            0.0f,
            null,
            composer,
            1772598,
            16148,
        )
    }
    // As in the other composables, the scope's d gets c0.p0_2 built from the original arguments
    // and changed.
    val scope = composer.t()
    if (scope != null) {
        scope.d = c0.p0_2(currentConfig, onConfigChanged, onDismiss, changed, 28)
    }
}

/**
 * Shows label above a dropdown of four spec levels and hands onLevelChanged to the dropdown
 * content. dirty is built as in ComposeAccessibilityHost, with currentLevel compared through
 * composer.d.
 */
fun SpecLevelSelector(
    label: String,
    currentLevel: Int,
    onLevelChanged: sd.c_2,
    composer: o,
    changed: Int,
) {
    com.lorlarix.osbot.R(1201321777)
    var dirty = if ((changed and 0xe) == 0) {
        (if (composer.f(label)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.d(currentLevel)) 32 else 16)
    }
    if ((changed and 0x380) == 0) {
        dirty = dirty or (if (composer.h(onLevelChanged)) 256 else 128)
    }
    if ((dirty and 0x2db) != 146 || !composer.z()) {
        composer.Q(-2127171312)
        // expanded starts false and is created once. It is shared by the toggle and by
        // DropdownMenuContent.
        var cachedExpanded = composer.H()
        val empty = k_2.a
        if (cachedExpanded === empty) {
            cachedExpanded = p_2.I(false, q0_2.o)
            composer.c0(cachedExpanded)
        }
        val expanded = cachedExpanded as v0_2
        composer.r(false)

        composer.Q(-40943717)
        // The options are rebuilt with localized labels on every composition, and their order
        // decides which entry is the fallback below.
        val levelOptions =
            listOf(
                TypeLevelOption(
                    zd.t_2.I(R.string.spec_level_unknown, composer),
                    MIoTSpecTypeLevel.UNKNOWN.value,
                ),
                TypeLevelOption(
                    zd.t_2.I(R.string.spec_level_optional, composer),
                    MIoTSpecTypeLevel.OPTIONAL.value,
                ),
                TypeLevelOption(
                    zd.t_2.I(R.string.spec_level_required, composer),
                    MIoTSpecTypeLevel.REQUIRED.value,
                ),
                TypeLevelOption(
                    zd.t_2.I(R.string.spec_level_custom, composer),
                    MIoTSpecTypeLevel.CUSTOM.value,
                ),
            )
        composer.r(false)

        // If currentLevel matches none of the four values, the first option (UNKNOWN) is shown and
        // onLevelChanged is not called, so the caller's value is left as it was.
        val selectedOption = levelOptions.find { it.value == currentLevel } ?: levelOptions.first()

        // Column holding the label, a spacer and the dropdown.
        composer.Q(-483455358)
        val measurePolicy = r_2.a(w.i_2.c, y0.b_2.w, composer)
        composer.Q(-1323940314)
        val compositeKeyHash = composer.P
        val localMap = composer.n()
        val constructor = i_2.b
        val modifierCompanion = y0.l_2.a
        val skippableUpdate = x0_2.h(modifierCompanion)
        composer.T()
        if (composer.O) {
            composer.m(constructor)
        } else {
            composer.f0()
        }
        p_2.Q(measurePolicy, composer, i_2.e)
        p_2.Q(localMap, composer, i_2.d)
        val setCompositeKeyHash = i_2.f
        if (composer.O || composer.H() != compositeKeyHash) {
            z_2.w(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
        }
        z_2.x(0, skippableUpdate, t1_2(composer), composer, 2058660585)

        val labelStyle = (composer.k(x7_2.a) as v7_2).n
        composer.Q(-2042549896)
        val colors = composer.k(AppColorPalettes.localColors) as AppColors
        composer.r(false)
        // dirty and 0xe forwards only the label's bit group to t7_2.b.
        t7_2.b(
            label, null, colors.textSecondary, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null,
            labelStyle, composer, dirty and 0xe, 0, 65530,
        )
        // The gap between the label and the dropdown comes from R.dimen.spacing_xs.
        sa.a_2.e(
            composer,
            androidx.compose.foundation.layout.c_2.f(modifierCompanion, q_2.i(R.dimen.spacing_xs, composer)),
        )

        val isExpanded = expanded.value as Boolean
        composer.Q(-754919111)
        // The toggle is cached once with no input check, because it closes over expanded, which is
        // itself created once.
        var cachedToggle = composer.H()
        if (cachedToggle === empty) {
            cachedToggle = p8.d_2(expanded, 11)
            composer.c0(cachedToggle)
        }
        val onExpandedChange = cachedToggle as sd.c_2
        composer.r(false)
        // DropdownMenuContent gets the selected option, the shared expanded state, all options,
        // onLevelChanged and the raw currentLevel.
        v1.g(
            isExpanded,
            onExpandedChange,
            null,
            u0.f_2.b(
                composer,
                187996093,
                DropdownMenuContent(selectedOption, expanded, levelOptions, onLevelChanged, currentLevel),
            ),
            composer,
            3120,
        )
        z_2.C(composer, false, true, false, false)
    } else {
        composer.L()
    }
    val scope = composer.t()
    if (scope != null) {
        scope.d = w0_2(label, currentLevel, onLevelChanged, changed)
    }
}

/**
 * Compares each char with the byte at the same index, using only the low eight bits of the char
 * code. A length mismatch returns false before any comparison, and two empty inputs are equal.
 * Example: "RIFF" matches bytes 82, 73, 70, 70.
 */
fun bytesEqualString(s: String, bytes: ByteArray): Boolean {
    if (s.length != bytes.size) return false
    for (i in bytes.indices) {
        if (s[i].code.toByte() != bytes[i]) return false
    }
    return true
}

// Poly1305 one-time authenticator over data with a 32-byte key, using 26-bit limbs.
fun poly1305Mac(key: ByteArray, data: ByteArray): ByteArray {
    val result: ByteArray

    // The first 16 bytes form r and the last 16 form s, which is read at offsets 16, 20, 24 and 28
    // below.
    require(key.size == 32) { "The key length in bytes must be 32." }

    // clamp keeps 26 bits, and each limb of r, h and the result is brought back under this mask
    // between steps.
    val clamp = 0x3FFFFFFL

    // Limb i starts at bit 26·i of the little-endian number. Byte 3 is bit 24, and shr 2 moves it
    // to 26. Byte 6 is bit 48, shr 4 gives 52; byte 9 is bit 72, shr 6 gives 78; byte 12 is bit
    // 96, shr 8 gives 104. The narrower masks also clear the r bits Poly1305 requires to be zero.
    val r0 = readUInt32LittleEndian(0, key) and clamp
    val r1 = (readUInt32LittleEndian(3, key) shr 2) and 0x3FFFF03L
    val r2 = (readUInt32LittleEndian(6, key) shr 4) and 0x3FFC0FFL
    val r3 = (readUInt32LittleEndian(9, key) shr 6) and 0x3F03FFFL
    val r4 = (readUInt32LittleEndian(12, key) shr 8) and 0xFFFFFL

    // Because p = 2^130 − 5, anything past 2^130 folds back as five times its excess. The
    // premultiplied r·5 values apply that fold to the cross terms in d0..d3.
    val r1x5 = r1 * 5
    val r2x5 = r2 * 5
    val r3x5 = r3 * 5
    val r4x5 = r4 * 5

    // Empty data skips the loop and leaves h at zero, so the tag is just s, bytes 16..31 of key.
    var h0 = 0L
    var h1 = 0L
    var h2 = 0L
    var h3 = 0L
    var h4 = 0L

    var position = 0
    // block is reused across iterations, which is why a short final block must zero its tail.
    val block = ByteArray(17)
    while (position < data.size) {
        val bytesToCopy = minOf(16, data.size - position)
        System.arraycopy(data, position, block, 0, bytesToCopy)
        // The appended 1 marks the block length. A full block sets block[16] = 1, which adds 2^128
        // through h4. A 5-byte tail puts 1 at block[5], which is 2^40, and zeroes bytes 6..16.
        block[bytesToCopy] = 1

        if (bytesToCopy != 16) {
            block.fill(0, bytesToCopy + 1, 17)
        }

        h0 += readUInt32LittleEndian(0, block) and clamp
        h1 += (readUInt32LittleEndian(3, block) shr 2) and clamp
        h2 += (readUInt32LittleEndian(6, block) shr 4) and clamp
        h3 += (readUInt32LittleEndian(9, block) shr 6) and clamp
        h4 += ((readUInt32LittleEndian(12, block) shr 8) and clamp) or
                (block[16].toLong() shl 24)

        // Each d is one limb of h·r mod p. Limbs near 2^26 or 2^27 times multipliers under 2^29,
        // summed five times, stay near 2^58, well below 2^63.
        val d0 = h0 * r0 + h1 * r4x5 + h2 * r3x5 + h3 * r2x5 + h4 * r1x5
        val d1 = h0 * r1 + h1 * r0 + h2 * r4x5 + h3 * r3x5 + h4 * r2x5
        val d2 = h0 * r2 + h1 * r1 + h2 * r0 + h3 * r4x5 + h4 * r3x5
        val d3 = h0 * r3 + h1 * r2 + h2 * r1 + h3 * r0 + h4 * r4x5
        val d4 = h0 * r4 + h1 * r3 + h2 * r2 + h3 * r1 + h4 * r0

        // Carries pass limb by limb. The carry out of d4 sits at 2^130, so it is folded into h0
        // multiplied by 5, and one more carry from h0 to h1 brings h0 back under 26 bits.
        var c = d0 shr 26
        h0 = d0 and clamp

        val d1WithC = d1 + c
        c = d1WithC shr 26
        h1 = d1WithC and clamp

        val d2WithC = d2 + c
        c = d2WithC shr 26
        h2 = d2WithC and clamp

        val d3WithC = d3 + c
        c = d3WithC shr 26
        h3 = d3WithC and clamp

        val d4WithC = d4 + c
        c = d4WithC shr 26
        h4 = d4WithC and clamp

        h0 += c * 5
        c = h0 shr 26
        h0 = h0 and clamp
        h1 += c

        // position advances by 16 even after a short final block, which ends the loop.
        position += 16
    }

    // Fully carry the accumulator.
    val f2 = h2 + (h1 shr 26)
    val g2 = f2 and clamp
    val f3 = h3 + (f2 shr 26)
    val g3 = f3 and clamp
    val f4 = h4 + (f3 shr 26)
    val g4 = f4 and clamp
    // The carry out of limb 4 again wraps into limb 0 multiplied by 5, and limb 0's own carry
    // lands in g1.
    val f0 = (f4 shr 26) * 5 + h0
    val g0 = f0 and clamp
    val g1 = (h1 and clamp) + (f0 shr 26)

    // Compute h - p and select it when it does not underflow.
    val sub0 = g0 + 5
    val sub1 = g1 + (sub0 shr 26)
    val sub2 = g2 + (sub1 shr 26)
    val sub3 = g3 + (sub2 shr 26)
    // sub holds g + 5 − 2^130, that is g − p, and sub4 turns negative exactly when g < p.
    val sub4 = g4 + (sub3 shr 26) - (1L shl 26)

    // mask is all ones when sub4 is negative and zero otherwise, so the and/or pairs keep g in
    // that case and take sub otherwise, without branching.
    val mask = sub4 shr 63
    val nm = mask.inv()
    val sel1 = (g1 and mask) or (sub1 and clamp and nm)
    val sel2 = (g2 and mask) or (sub2 and clamp and nm)
    val sel3 = (g3 and mask) or (sub3 and clamp and nm)

    // Add the second half of the key.
    val o0_p2 = readUInt32LittleEndian(16, key) +
            (((g0 and mask) or (sub0 and clamp and nm) or (sel1 shl 26)) and 0x00000000FFFFFFFFL)
    // Each step repacks the 26-bit limbs into 32-bit words: word 0 is limb 0 plus limb 1 shifted
    // by 26, and so on. It then adds the matching s word and carries the bits above 32 into the
    // next word.
    val o1_p2 = readUInt32LittleEndian(20, key) +
            (((sel1 shr 6) or (sel2 shl 20)) and 0x00000000FFFFFFFFL) + (o0_p2 shr 32)
    val o2_p2 = readUInt32LittleEndian(24, key) +
            (((sel2 shr 12) or (sel3 shl 14)) and 0x00000000FFFFFFFFL) + (o1_p2 shr 32)
    // Masking the last word drops the final carry, so the tag is (h + s) mod 2^128.
    val o3_p2 = (
            readUInt32LittleEndian(28, key) +
                    (((sel3 shr 18) or (((g4 and mask) or (sub4 and nm)) shl 8)) and 0x00000000FFFFFFFFL) +
                    (o2_p2 shr 32)
            ) and 0x00000000FFFFFFFFL

    result = ByteArray(16)
    // Each word goes out as four little-endian bytes, giving the 16-byte tag in word order 0..3.
    writeInt64LittleEndian(result, o0_p2 and 0x00000000FFFFFFFFL, 0)
    writeInt64LittleEndian(result, o1_p2 and 0x00000000FFFFFFFFL, 4)
    writeInt64LittleEndian(result, o2_p2 and 0x00000000FFFFFFFFL, 8)
    writeInt64LittleEndian(result, o3_p2, 12)

    return result
}

/**
 * Copies through an 8 KiB buffer until read returns −1 and returns the number of bytes written.
 * out is neither flushed nor closed, and an empty stream returns 0.
 */
fun InputStream.copyStream(out: OutputStream): Long {
    val buf = ByteArray(8 * 1024)
    var read = read(buf)
    var total = 0L
    while (read >= 0) {
        out.write(buf, 0, read)
        total += read.toLong()
        read = read(buf)
    }
    return total
}

/**
 * Builds an explicit intent for TaskForegroundService. The event is stored under the extra key
 * event_json as the string that te.c_2.d.c produces with OSEvent.serializer().
 */
fun Context.createEventIntent(event: OSEvent): Intent =
    Intent(this, TaskForegroundService::class.java).apply {
        putExtra(
            "event_json",
            te.c_2.d.c(OSEvent.serializer(), event),
        )
    }

// Doubles a 16-byte block in GF(2^128), as used for CMAC subkeys.
fun ByteArray.cmacShiftLeft(): ByteArray {
    // Shifts the 128-bit big-endian value left by one bit: each byte takes its own bits moved up
    // and receives the top bit of the next byte.
    require(size == 16) { "value must be a block." }

    val result = ByteArray(16)
    for (i in 0 until 16) {
        result[i] = ((this[i].toInt() shl 1) and 0xfe).toByte()
        if (i < 15) {
            // toInt sign-extends, so shr 7 yields −1 or 0, and "and 1" turns that into the carried
            // bit.
            result[i] = (result[i].toInt() or ((this[i + 1].toInt() shr 7) and 0x01)).toByte()
        }
    }
    // When byte 0's top bit is set, shr 7 of the sign-extended value is −1, and the and keeps
    // 0x87, which is xored into the last byte to reduce by the GF(2^128) polynomial. Otherwise the
    // term is 0, so no branch depends on the data.
    result[15] = (result[15].toInt() xor ((this[0].toInt() shr 7) and 0x87)).toByte()
    return result
}

/**
 * The cast target is nullable, so a null result from the lookup chain is returned as null.
 */
fun View.findSavedStateRegistryOwner(): l4.f_2? =
    ae.l_2.R(ae.l_2.V(ae.l_2.S(this, l4.g_2.l), l4.g_2.m)) as l4.f_2?

fun bytesToCharString(bytes: ByteArray): String {
    // Produces one char per byte, so the length equals bytes.size. Bytes 0..127 become the char
    // with the same code.
    val builder = StringBuilder()
    for (b in bytes) {
        builder.append((b.toInt() and 0xffff).toChar())
    }
    return builder.toString()
}

/**
 * Discards four read() results without checking for end of stream. readVp8lSize uses it to pass
 * over the bytes before the signature.
 */
fun InputStream.skipFourBytes() {
    read()
    read()
    read()
    read()
}

/**
 * The cast throws ClassCastException for any zd.c_2 that is not a kotlin.jvm.internal.c_2.
 */
fun zd.c_2.toJavaClass(): Class<*> = (this as kotlin.jvm.internal.c_2).b()

// Maps primitive classes to their wrapper classes; other classes are returned unchanged.
fun zd.c_2.toBoxedJavaClass(): Class<*> {
    // Keys are Java primitive type names as returned by Class.getName, and any other name returns
    // default.
    fun boxedClass(
        type: String,
        default: Class<*>,
    ): Class<*> =
        when (type) {
            "boolean" -> java.lang.Boolean::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "long" -> java.lang.Long::class.java
            "char" -> java.lang.Character::class.java
            "float" -> java.lang.Float::class.java
            "double" -> java.lang.Double::class.java
            "void" -> java.lang.Void::class.java
            else -> default
        }
    val jClass = (this as kotlin.jvm.internal.c_2).b()
    // Only primitive classes go through the table, so int becomes java.lang.Integer, while arrays
    // and reference types come back unchanged.
    return if (jClass.isPrimitive) {
        boxedClass(jClass.name, jClass)
    } else {
        jClass
    }
}

/**
 * Returns the holder stored under the tag, and creates and stores one on first access. Repeated
 * reads on one view therefore get the same o3.a_2 until the tag is replaced.
 */
val View.pooling_container_listener_holder_tag: o3.a_2
    get() {
        return getTag(R.id.pooling_container_listener_holder_tag) as o3.a_2?
            ?: o3.a_2().also {
                setTag(R.id.pooling_container_listener_holder_tag, it)
            }
    }

// Reads width and height from a lossy WebP (VP8) frame header.
fun InputStream.readVp8Size(): Pair<Int, Int>? {
    // After skipping 7 bytes, the next three must be 157, 1, 42, the VP8 key-frame start code, or
    // null is returned.
    skip(7L)
    val first = read() and 0xff
    val second = read() and 0xff
    val third = read() and 0xff
    if (first == 157 && second == 1 && third == 42) {
        // Width and height are read as 16-bit little-endian values, so bytes 0x80, 0x02 give 640.
        val width = (read() and 0xff) or ((read() and 0xff) shl 8)
        val heightLow = read() and 0xff
        val height = ((read() and 0xff) shl 8) or heightLow
        return Pair(width, height)
    }
    return null
}

// Reads width and height from a lossless WebP (VP8L) header.
fun InputStream.readVp8lSize(): Pair<Int, Int>? {
    skipFourBytes()
    // 47 is the VP8L signature byte, and any other value returns null.
    if ((read() and 0xff) != 47) {
        return null
    }
    val widthLow = read() and 0xff
    val mixed = read()
    val heightMid = read() and 0xff
    val heightHigh = read()
    // Both sizes are stored as 14-bit values minus one. Width is the first byte plus the low 6
    // bits of the second. Height is the top 2 bits of the second byte, the third byte and the low
    // 4 bits of the fourth. Example: 0xFF, 0xC3, 0x7F, 0x00 give width 0x3FF + 1 = 1024 and height
    // (3 | 0x7F shl 2) + 1 = 512.
    val width = (widthLow or ((mixed and 0x3f) shl 8)) + 1
    val height = (((heightHigh and 0xf) shl 10) or (heightMid shl 2) or ((mixed and 0xc0) shr 6)) + 1
    return Pair(width, height)
}

/**
 * Assembles four bytes least significant first and masks the result to unsigned, so 0x01, 0x00,
 * 0x00, 0x80 give 2147483649 instead of a negative value. startIndex+3 must be in range.
 */
fun readUInt32LittleEndian(startIndex: Int, bytes: ByteArray): Long {
    val result = (
            (bytes[startIndex].toInt() and 0xFF) or
                    ((bytes[startIndex + 1].toInt() and 0xFF) shl 8) or
                    ((bytes[startIndex + 2].toInt() and 0xFF) shl 16) or
                    ((bytes[startIndex + 3].toInt() and 0xFF) shl 24)
            )
    return result.toLong() and 0x0000_0000_FFFF_FFFFL
}

/**
 * Null becomes an empty string, and Locale.ENGLISH keeps the result independent of the device
 * locale.
 */
fun String?.toLowerCaseEnglish(): String = this?.lowercase(Locale.ENGLISH) ?: ""

/**
 * Keeps keys whose value is non-null with both b and c false, then applies predicate. Map.filter
 * returns a LinkedHashMap, so the keys stay in insertion order.
 */
fun LinkedHashMap<String, e4.g_2?>.filterMapKeys(predicate: (String) -> Boolean): ArrayList<String> {
    return this
        .filter { (_, value) -> value != null && !value.b && !value.c }
        .keys
        .filterTo(ArrayList(), predicate)
}

/**
 * After lowercasing, trims every char whose code is at most that of space, including tabs and
 * newlines. A leading space and trailing tab around Foo give foo, and null gives an empty string.
 */
fun String?.normalizeString(): String = this.toLowerCaseEnglish().trim { it <= ' ' }

fun InputStream.readAllBytes(): ByteArray {
    // The buffer starts at 8192 bytes or available(), whichever is larger, and then grows as
    // copyStream writes until end of stream.
    val buffer = ByteArrayOutputStream(Math.max(8192, available()))
    copyStream(buffer)
    return buffer.toByteArray()
}

val c1.u_2.DropdownKey: bg.c_2
    get() = ((t1.f_2.A(this) as u1.u_2).focusOwner as c1.i_2).c

/**
 * Passing null stores null under the tag, which removes a previously set owner.
 */
fun View.setSavedStateRegistryOwner(owner: l4.f_2?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}

fun createKey(name: String): t3.d_2 = t3.d_2(name)
