/*
 * Static helpers on SharedUtils' companion probe this app's processes through a shell, read the
 * DT_NEEDED library names of an ELF file, and build reflection types; they also hold Jetpack
 * Compose screens and widgets. isCloneAppRunning runs commands through execShellCommand, which
 * collects output with readStreamToString. readNeededLibraries reads every header field through
 * readUnsignedInt and readFullyAt, and all of them share one 8-byte ByteBuffer whose byte order is
 * set once. toJavaType hands parameterized classes to buildParameterizedType. Each composable
 * computes change flags, then either skips or emits content between numbered composer.Q and
 * composer.r calls, and finally stores a rebuilt call in composer.t().
 */
package app.di2

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.activity.k0_2
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.datastore.preferences.protobuf.j1_2
import androidx.lifecycle.w_2
import be.u_2
import be.v_2
import app.ui.compose2.p0_2
import app.ui.compose2.x1_2
import com.lorlarix.osbot.R
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceSpecOverride
import com.lorlarix.osbot.tools.ixnetra.data.model.MIoTSpecDevice
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterRules
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecTypeLevelConfig
import com.lorlarix.osbot.ui.agent.AgentListViewModel
import app.calls.d1_2
import e1.e0_2
import e1.j0_2
import e1.y_2
import app.call.ui.c5_2
import app.call.ui.n1_2
import app.call.ui.o0_2
import app.call.ui.p2
import app.call.ui.s6_2
import app.call.ui.t4_2
import app.call.ui.t7_2
import app.call.ui.v1
import app.call.ui.v7_2
import app.call.ui.x7_2
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import app.chat2.c0_2
import app.task.coroutine.q0_2
import app.task.coroutine.t1_2
import app.task.coroutine.v0_2
import app.task.coroutine.z0_2
import app.chat.ui.z_2
import r1.m0_2
import r1.x0_2
import s.n0_2
import t.r0_2
import app.auth3.i2_2
import app.platform.f1_2
import app.platform.s0_2
import app.xiaomi.ui.f2_2
import app.xiaomi.ui.g2_2
import app.xiaomi.ui.k1_2

abstract class SharedUtils {
    abstract fun refresh()

    companion object {
        @JvmField
        var firstVector: i1.f_2? = null

        @JvmField
        var secondVector: i1.f_2? = null

        // True when more than one running package of this app's uid owns a data directory.
        @JvmStatic
        @Throws(rc.j::class)
        fun isCloneAppRunning(): Boolean {
            // Reads this process's own cgroup file through a shell; a null or empty result leaves
            // getUidStrFormat null, and the method then throws the rc.j below.
            val cgroup = execShellCommand("cat /proc/self/cgroup")
            var getUidStrFormat: String? = null

            if (cgroup != null && cgroup.isNotEmpty()) {
                // Both searches take the last match, so for text such as "…/uid_10123/pid_4567"
                // the uid digits lie between the two indices.
                val startIndex = cgroup.lastIndexOf("uid")
                val endIndex = cgroup.lastIndexOf("/pid")

                if (startIndex >= 0) {
                    // A missing or leading "/pid" (index -1 or 0) makes the slice run to the end
                    // of the text instead of forming an inverted range.
                    val endIndex2 = if (endIndex <= 0) cgroup.length else endIndex
                    // startIndex + 4 skips "uid" and the one separator after it; with
                    // "uid_10123/pid_4567" the slice is "10123".
                    val uidStr = cgroup.substring(startIndex + 4, endIndex2)

                    try {
                        // Newlines are stripped so that a trailing line break from cat does not
                        // fail the digit check; any other non-digit character leaves the name
                        // unset.
                        val cleaned = uidStr.replace("\n", "")
                        if (cleaned.isNotEmpty()) {
                            var isNumeric = true
                            for (char in cleaned) {
                                if (!char.isDigit()) {
                                    isNumeric = false
                                    break
                                }
                            }
                            if (isNumeric) {
                                val uid = Integer.parseInt(cleaned)
                                // Maps the app uid to the user-0 process owner name shown by ps:
                                // 10123 gives "u0_a123". A uid below 10000 gives a negative
                                // suffix, e.g. 9999 gives "u0_a-1".
                                getUidStrFormat = String.format("u0_a%d", uid - 10000)
                            }
                        }
                    } catch (e: Exception) {
                        // A parse failure, such as "99999999999" overflowing Int, is only printed;
                        // the null check that follows then throws.
                        e.printStackTrace()
                    }
                }
            }

            if (getUidStrFormat == null) {
                throw rc.j("getUidStrFormat is null")
            }

            // Unlike the cgroup step, a failed or empty ps listing is not an error: the method
            // reports false.
            val psInfo = execShellCommand("ps") ?: return false
            if (psInfo.isEmpty()) return false

            val list = psInfo.split("\n")
            if (list.isNotEmpty()) {
                var count = 0
                for (i in list.indices) {
                    // Each ps line containing the owner name is taken as a process of this uid,
                    // and the last space-separated token on that line is used as the process name.
                    if (list[i].contains(getUidStrFormat)) {
                        val b = list[i].lastIndexOf(" ")
                        val str = list[i]
                        // A line with no space after index 0 uses the whole line as the name.
                        val startIndex3 = if (b > 0) b + 1 else 0
                        val substring = str.substring(startIndex3, list[i].length)
                        // Only names for which a /data/data/<name> entry exists add to the count.
                        val format = String.format("/data/data/%s", substring)
                        val file = File(format)
                        if (file.exists()) {
                            count++
                        }
                    }
                }
                // Two or more matching processes with data directories give true; one or none
                // gives false.
                if (count > 1) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun minusKeyOf(element: jd.g_2, key: jd.h_2<*>): jd.i_2 {
            // Matching keys give the shared jd.j.k value in place of element; any other key
            // returns element unchanged.
            return when {
                element.key == key -> jd.j.k
                else -> element
            }
        }

        @JvmStatic
        fun isUnsafeHttpMethod(method: String): Boolean {
            // The comparison is exact and case-sensitive: "GET" and "HEAD" give false, while
            // "get", "POST" or an empty string give true.
            return !method.equals("GET") && !method.equals("HEAD")
        }

        @JvmStatic
        fun plusContext(element: jd.g_2, context: jd.i_2): jd.i_2 {
            // This is an identity check: when context is the very jd.j.k instance, element alone
            // is the result; otherwise context is folded, starting from element, with jd.b_2.m as
            // the combining step.
            return if (context === jd.j.k) {
                element
            } else {
                context.fold(element, jd.b_2.m)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readFullyAt(channel: com.facebook.soloader.f_2, buffer: ByteBuffer, length: Int, startOffset: Long) {
            // Every reader reuses this buffer, so resetting the position and setting the limit to
            // length make the loop fill exactly length bytes. A length above the buffer's capacity
            // (8 in readNeededLibraries) makes limit throw IllegalArgumentException.
            buffer.position(0)
            buffer.limit(length)
            var offset = startOffset

            // A single read may return fewer bytes than requested. The offset therefore advances
            // by each returned count, and reading repeats until the window is full or -1 ends the
            // data.
            while (buffer.remaining() > 0) {
                val bytesRead = channel.j(buffer, offset)
                if (bytesRead == -1) {
                    break
                }
                offset += bytesRead.toLong()
            }

            // Bytes still missing after the end of the data mean the file is shorter than its
            // headers claim; the throw carries the text "ELF file truncated".
            if (buffer.remaining() > 0) {
                throw j1_2("ELF file truncated", 0)
            }
            // Rewinds so that the caller's get, short, int or long read starts at the first byte
            // just filled.
            buffer.position(0)
        }

        @JvmStatic
        fun withBorder(
            modifier: y0.o,
            elevation: Float,
            shape: j0_2,
            clip: Boolean = elevation > 0,
            ambientColor: Long = y_2.a,
            spotColor: Long = y_2.a
        ): y0.o {
            // With default arguments, clip is elevation > 0, so a zero or negative elevation
            // returns modifier untouched; passing clip = true still applies the layer at zero
            // elevation.
            if (elevation <= 0 && !clip) {
                return modifier
            }
            // Elevation, shape, clip and both colors go into one b1.k_2 block. That block is
            // wrapped by androidx.compose.ui.graphics.a_2.a over y0.l_2.a and chained after
            // modifier through u1.j0_2.r.
            val layerBlock = b1.k_2(elevation, shape, clip, ambientColor, spotColor)
            return u1.j0_2.r(modifier, androidx.compose.ui.graphics.a_2.a(y0.l_2.a, layerBlock))
        }

        @JvmStatic
        fun stringResource(resId: Int, composer: m0.o): String {
            // Strings are resolved through whatever ya.a_2.B returns for this composer; an unknown
            // resId makes getString throw Resources.NotFoundException.
            return ya.a_2.B(composer).getString(resId)
        }

        @JvmStatic
        fun formattedStringResource(resId: Int, formatArgs: Array<Any?>, composer: m0.o): String {
            // The argument array is copied and spread into getString's vararg, and placeholders
            // are filled in order; for example, a title with one %s receives the app name.
            return ya.a_2.B(composer).getString(resId, *formatArgs.copyOf())
        }

        @JvmStatic
        fun AgentListContent(
            navController: e4.p_2,
            navigator: q8.d_2,
            model: AgentListViewModel?,
            composer: m0.o,
            changed: Int
        ) {
            com.lorlarix.osbot.R(676492549)
            // The view model that is actually used, either the passed model or one obtained from
            // the store owner, is kept here so that the restart below reuses it.
            val resolvedModel: AgentListViewModel?
            if (((changed or (if (composer.h(navController)) 4 else 2) or (if (composer.h(navigator)) 32 else 16) or 0x80) and 0x2db) == 146 && composer.z()) {
                // This is the skip path: when the combined flags match the masked value and
                // composer.z() returns true, only composer.L() runs and the passed model is kept.
                composer.L()
                resolvedModel = model
            } else {
                composer.N()
                // Bit 1 of changed together with a false composer.y() keeps the passed model. In
                // every other case a view model is obtained from the store owner, and the model
                // argument is ignored.
                if ((changed and 1) != 0 && !composer.y()) {
                    composer.L()
                    resolvedModel = model
                } else {
                    composer.Q(1890788296)
                    // With no owner available, the function stops with IllegalStateException
                    // before any view model is requested.
                    val viewModelStoreOwner = c4.b_2.a(composer)
                        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                    val factory = sa.a_2.m(viewModelStoreOwner, composer)
                    composer.Q(1729797275)
                    // Owners of type androidx.lifecycle.k_2 supply their own creation extras; any
                    // other owner falls back to b4.a_2.b.
                    val extras = if (viewModelStoreOwner is androidx.lifecycle.k_2) {
                        viewModelStoreOwner.defaultViewModelCreationExtras
                    } else {
                        b4.a_2.b
                    }
                    // rc.a_2.D receives AgentListViewModel's class, the owner, a null third
                    // argument, the factory and the extras. Its result is cast without a check, so
                    // any other type returned there fails with ClassCastException.
                    val viewModel = rc.a_2.D(
                        AgentListViewModel::class.java,
                        viewModelStoreOwner,
                        null,
                        factory,
                        extras,
                        composer
                    )
                    composer.r(false)
                    composer.r(false)
                    resolvedModel = viewModel as AgentListViewModel
                }
                composer.s()
                // On the kept-model branch a null model reaches !! and throws
                // NullPointerException. agentState is turned into a composition value here and is
                // handed only to the body lambda.
                val agentsState = m0.p_2.w(resolvedModel!!.agentState, composer)
                composer.Q(-2042549896)
                val colors = composer.k(x8.c_2.c) as x8.a_2
                composer.r(false)
                // Two cached lambdas go in. The one keyed 2114105545 captures navController
                // through v_2(16, …), and the one keyed -1117749548 captures agentsState and
                // navigator through x1_2(11, …). Palette entry a is the only color supplied.
                c5_2.b(
                    null,
                    u0.f_2.b(composer, 2114105545, v_2(16, navController)),
                    null,
                    null,
                    null,
                    0,
                    colors.a,
                    0L,
                    null,
                    u0.f_2.b(composer, -1117749548, x1_2(11, agentsState, navigator)),
                    composer, 805306416, 445
                )
            }
            // When composer.t() is non-null, its d is set to a p0_2 holding navController,
            // navigator, resolvedModel and changed, so a rebuild passes the resolved view model
            // rather than the original argument.
            composer.t()?.d = p0_2(navController, navigator, resolvedModel, changed, 12)
        }

        @JvmStatic
        fun TagChip(text: String, composer: m0.o, changed: Int) {
            com.lorlarix.osbot.R(-914588484)
            // Only the text flag is derived: 4 when composer.f(text) returns true, otherwise 2,
            // merged into changed.
            val dirty = changed or if (composer.f(text)) 4 else 2
            if ((dirty and 0xb) == 2 && composer.z()) {
                composer.L()
            } else {
                val fontSize = ua.e_2.D(12)
                composer.Q(-2042549896)
                val paletteKey = x8.c_2.c
                val colors = composer.k(paletteKey) as x8.a_2
                composer.r(false)
                val textColor = colors.e
                // cornerRadius feeds both b0.e_2.a and the second padding value of b_2.j, so
                // changing it alters both the corner rounding and that padding.
                val cornerRadius = 4f
                val shape = b0.e_2.a(cornerRadius)
                val clipped = vf.g_2.q(y0.l_2.a, shape)
                composer.Q(-2042549896)
                val backgroundColors = composer.k(paletteKey) as x8.a_2
                composer.r(false)
                // (dirty and 0xe) forwards only the text flag bits, because text is t7_2.b's first
                // argument, combined with the constant 0xc00. The background is palette entry k
                // passed with 0.1f through e1.t_2.b.
                t7_2.b(
                    text,
                    androidx.compose.foundation.layout.b_2.j(
                        androidx.compose.foundation.a_2.b(clipped, e1.t_2.b(0.1f, backgroundColors.k), e0_2.a),
                        8f,
                        cornerRadius
                    ),
                    textColor, fontSize, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                    null, composer, (dirty and 0xe) or 0xc00, 0, 131056
                )
            }
            // The rebuilt call keeps the original changed value and the text.
            composer.t()?.d = com.lorlarix.osbot.ui.settings.s_2(text, changed, 9)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun BackHandlerEffect(
            enabled: Boolean,
            onBack: () -> Unit,
            composer: m0.o,
            changed: Int,
            defaults: Int
        ) {
            com.lorlarix.osbot.R(-361453782)
            var isEnabled = enabled
            // Bit 1 of defaults means enabled was not supplied: its flag is then 6 without asking
            // the composer, and isEnabled becomes true in the body.
            val enabledDefault = defaults and 1
            val dirty = (if (enabledDefault != 0) changed or 6 else (if (composer.g(isEnabled)) 4 else 2) or changed) or
                (if (composer.f(onBack)) 32 else 16)
            // This is the skip path: the flags for enabled and onBack, masked with 0x5b, equal 18
            // and composer.z() returns true.
            if ((dirty and 0x5b) == 18 && composer.z()) {
                composer.L()
            } else {
                if (enabledDefault != 0) {
                    isEnabled = true
                }
                // The callback below is created only once, so it is given currentOnBack from
                // m0.p_2.M rather than onBack itself.
                val currentOnBack = m0.p_2.M(onBack, composer)
                composer.Q(-3687241)
                var cachedCallback = composer.H()
                val empty = m0.k_2.a
                // m0.k_2.a marks an empty slot. Only then is a c.h_2 created and stored with
                // composer.c0, so later runs reuse the same callback object built with the first
                // currentOnBack and isEnabled.
                if (cachedCallback === empty) {
                    cachedCallback = c.h_2(currentOnBack, isEnabled)
                    composer.c0(cachedCallback)
                }
                composer.r(false)
                val callback = cachedCallback as c.h_2
                val enabledValue: Boolean = isEnabled
                composer.Q(-3686552)
                val callbackChanged = composer.f(callback)
                val anyChanged = composer.f(enabledValue) or callbackChanged
                var cachedEffect = composer.H()
                // The c.f_2 effect block is rebuilt when either the callback or the enabled value
                // reports a change, so toggling enabled reaches the cached callback through
                // m0.p_2.h on the next run.
                if (anyChanged || cachedEffect === empty) {
                    cachedEffect = c.f_2(callback, isEnabled, 0)
                    composer.c0(cachedEffect)
                }
                composer.r(false)
                m0.p_2.h(cachedEffect as () -> Unit, composer)
                composer.Q(-2068013981)
                // Owners are searched in this order: the c.k_2.a composition value, then a lookup
                // through ae.l_2 starting from the current View, then the Context chain.
                var owner = composer.k(c.k_2.a) as androidx.activity.j0_2?
                composer.Q(1680121597)
                if (owner == null) {
                    val view = composer.k(s0_2.f) as View
                    owner = ae.l_2.R(ae.l_2.V(ae.l_2.S(view, k0_2.m), k0_2.n)) as androidx.activity.j0_2?
                }
                composer.r(false)
                if (owner == null) {
                    var context: Context? = composer.k(s0_2.b) as Context
                    // The loop unwraps ContextWrappers until one is an androidx.activity.j0_2. A
                    // Context that is not a wrapper ends the search with null; for example, a
                    // wrapper around a j0_2 stops at that j0_2 after one step.
                    while (true) {
                        if (context is ContextWrapper) {
                            if (context !is androidx.activity.j0_2) {
                                context = context.baseContext
                                continue
                            }
                        } else {
                            context = null
                        }
                        owner = context as androidx.activity.j0_2?
                        break
                    }
                }
                composer.r(false)
                // If all three searches fail, the call throws instead of registering the callback
                // anywhere.
                if (owner == null) {
                    throw IllegalStateException("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner")
                }
                val onBackPressedDispatcher = owner.onBackPressedDispatcher
                val lifecycleOwner = composer.k(s0_2.d) as w_2
                // m0.p_2.d is keyed on lifecycleOwner and the dispatcher, so a change in either
                // runs the a1.e_2 block again with the same cached callback.
                m0.p_2.d(
                    lifecycleOwner,
                    onBackPressedDispatcher,
                    a1.e_2(onBackPressedDispatcher, lifecycleOwner, callback, 2),
                    composer
                )
            }
            // The rebuilt call stores the resolved isEnabled together with the original defaults.
            composer.t()?.d = c.g_2(isEnabled, onBack, changed, defaults)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun PainterImage(
            painter: h1.b_2,
            contentDescription: String?,
            modifier: y0.o,
            alignment: y0.g_2,
            contentScale: m0_2,
            alpha: Float,
            colorFilter: e1.m_2?,
            composer: m0.o,
            changed: Int,
            defaults: Int
        ) {
            com.lorlarix.osbot.R(1142754848)
            // Each bit of defaults replaces one argument: 8 replaces alignment with y0.b_2.o, 0x10
            // replaces contentScale with r1.i_2.b, 0x20 sets alpha to 1f and 0x40 sets colorFilter
            // to null. For example, defaults = 0x60 keeps alignment and contentScale but forces
            // alpha 1f and no filter.
            val actualAlignment = if ((defaults and 8) != 0) y0.b_2.o else alignment
            val actualContentScale = if ((defaults and 0x10) != 0) r1.i_2.b else contentScale
            val actualAlpha = if ((defaults and 0x20) != 0) 1f else alpha
            val actualColorFilter = if ((defaults and 0x40) != 0) null else colorFilter
            var editableModifier: y0.o = y0.l_2.a
            // Semantics are added only for a non-null description. The e4.q_2 block is rebuilt
            // only when composer.f reports that the description string changed.
            if (contentDescription != null) {
                composer.Q(-1521136142)
                val descriptionChanged = composer.f(contentDescription)
                var cachedSemantics = composer.H()
                if (descriptionChanged || cachedSemantics === m0.k_2.a) {
                    cachedSemantics = e4.q_2(contentDescription, 7)
                    composer.c0(cachedSemantics)
                }
                val semanticsBlock = cachedSemantics as (Any?) -> Unit
                composer.r(false)
                editableModifier = z1.l_2.a(editableModifier, false, semanticsBlock)
            }
            // editableModifier is appended after the caller's modifier, the result goes through
            // vf.g_2.r, and it is then drawn with painter and the resolved alignment, scale, alpha
            // and filter.
            val drawModifier = androidx.compose.ui.draw.a_2.d(
                vf.g_2.r(modifier.j(editableModifier)),
                painter,
                actualAlignment,
                actualContentScale,
                actualAlpha,
                actualColorFilter,
                2
            )
            composer.Q(544976794)
            // The composite hash is read before the node is emitted so that it can be compared
            // with the stored value further down.
            val currentCompositeKeyHash = composer.P
            val materialized = y0.a_2.c(composer, drawModifier)
            val localMap = composer.n()
            val constructor = t1.i_2.b
            composer.Q(1405779621)
            composer.T()
            // composer.O chooses between creating a node from t1.i_2.b through c0.s_2 and reusing
            // the current one with composer.f0().
            if (composer.O) {
                composer.m(c0.s_2(constructor, 9))
            } else {
                composer.f0()
            }
            val setPolicy = t1.i_2.e
            // Measure policy r0_2.a, the local map and the materialized modifier are written into
            // the node in this order, each through its own t1.i_2 setter.
            m0.p_2.Q(r0_2.a, composer, setPolicy)
            m0.p_2.Q(localMap, composer, t1.i_2.d)
            m0.p_2.Q(materialized, composer, t1.i_2.c)
            val setHash = t1.i_2.f
            // The hash setter runs only for a newly created node or when the stored value differs
            // from currentCompositeKeyHash.
            if (composer.O || composer.H() != currentCompositeKeyHash) {
                z_2.w(currentCompositeKeyHash, composer, currentCompositeKeyHash, setHash)
            }
            // These three calls match the composer.T and the two composer.Q calls above, so they
            // must move together with the node code.
            composer.r(true)
            composer.r(false)
            composer.r(false)
            // The rebuilt call passes the resolved values together with the original defaults, so
            // the substitutions are applied again to the same inputs.
            composer.t()?.d = t.s0_2(
                painter,
                contentDescription,
                modifier,
                actualAlignment,
                actualContentScale,
                actualAlpha,
                actualColorFilter,
                changed,
                defaults
            )
        }

        @JvmStatic
        fun BitmapImage(image: e1.f_2, modifier: y0.o, contentScale: m0_2, composer: m0.o) {
            // image.a supplies the width and height; the painter covers the whole bitmap starting
            // at n2.i_2.b.
            val bitmap = image.a
            composer.Q(-1396260732)
            val alignment = y0.b_2.o
            composer.Q(1157296644)
            val imageChanged = composer.f(image)
            var cachedPainter = composer.H()
            // A new h1.a_2 is built only when composer.f(image) reports a change; painter.h is set
            // to 1 before the painter is stored.
            if (imageChanged || cachedPainter === m0.k_2.a) {
                val srcOffset = n2.i_2.b
                val srcSize = u9.a_2.b(bitmap.width, bitmap.height)
                val painter = h1.a_2(image, srcOffset, srcSize)
                painter.h = 1
                composer.c0(painter)
                cachedPainter = painter
            }
            composer.r(false)
            // The call passes a null description, a null filter, alpha 1f and defaults 0, so
            // PainterImage keeps the given alignment and contentScale; 24632 is a constant changed
            // value.
            PainterImage(
                cachedPainter as h1.a_2,
                null,
                modifier,
                alignment,
                contentScale,
                1.0f,
                null,
                composer,
                24632,
                0
            )
            // This r(false) pairs with the Q(-1396260732) at the start; no restart is stored here,
            // unlike the other composables.
            composer.r(false)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun SpecFilterDialog(
            urn: String,
            deviceId: String?,
            device: MIoTSpecDevice?,
            typeLevelConfig: SpecTypeLevelConfig,
            rules: SpecFilterRules?,
            override: DeviceSpecOverride?,
            onSave: com.lorlarix.osbot.ui.settings.p0_2?,
            onDismiss: () -> Unit,
            composer: m0.o,
            changed: Int
        ) {
            val policy = q0_2.o
            com.lorlarix.osbot.R(322750823)
            // A non-null deviceId enables per-device overrides; with a null deviceId, all four
            // sets come from rules.
            val hasOverride = deviceId != null
            composer.Q(737263781)
            var cachedUseCustom = composer.H()
            val empty = m0.k_2.a
            if (cachedUseCustom === empty) {
                // useCustom starts from override, defaults to false when override is null, and is
                // created once with policy q0_2.o.
                cachedUseCustom = m0.p_2.I(override?.useCustom ?: false, policy)
                composer.c0(cachedUseCustom)
            }
            val useCustomState = cachedUseCustom as v0_2<Boolean>
            composer.r(false)
            // A null rules argument is replaced by a new SpecFilterRules(), and that same instance
            // is also given to the content lambda.
            val actualRules = rules ?: SpecFilterRules()
            composer.Q(737264004)
            var cachedServices = composer.H()
            val emptySet: Set<String> = fd.w_2.k
            if (cachedServices === empty) {
                // The initial excluded services come from the override's custom rules when
                // deviceId is set and override.useCustom is true; an empty set is used when those
                // rules or that field is null, and rules' set is used otherwise. Example: deviceId
                // "d1" with useCustom false takes rules.excludedServices.
                val excludedServices = if (hasOverride && override != null && override.useCustom) {
                    override.customRules?.excludedServices ?: emptySet
                } else {
                    actualRules.excludedServices
                }
                // The states are created only for an empty slot, so later changes to rules or
                // override do not reset selections already held.
                cachedServices = m0.p_2.I(excludedServices, policy)
                composer.c0(cachedServices)
            }
            val servicesState = cachedServices as v0_2<Set<String>>
            // a7.b_2.e is called with the next key and composer before the properties slot is
            // read; actions, events and the list below follow the same pattern.
            var cachedProperties = a7.b_2.e(737264333, composer, false)
            if (cachedProperties === empty) {
                val excludedProperties = if (hasOverride && override != null && override.useCustom) {
                    override.customRules?.excludedProperties ?: emptySet
                } else {
                    actualRules.excludedProperties
                }
                cachedProperties = m0.p_2.I(excludedProperties, policy)
                composer.c0(cachedProperties)
            }
            val propertiesState = cachedProperties as v0_2<Set<String>>
            var cachedActions = a7.b_2.e(737264663, composer, false)
            if (cachedActions === empty) {
                val excludedActions = if (hasOverride && override != null && override.useCustom) {
                    override.customRules?.excludedActions ?: emptySet
                } else {
                    actualRules.excludedActions
                }
                cachedActions = m0.p_2.I(excludedActions, policy)
                composer.c0(cachedActions)
            }
            val actionsState = cachedActions as v0_2<Set<String>>
            var cachedEvents = a7.b_2.e(737264986, composer, false)
            if (cachedEvents === empty) {
                val excludedEvents = if (hasOverride && override != null && override.useCustom) {
                    override.customRules?.excludedEvents ?: emptySet
                } else {
                    actualRules.excludedEvents
                }
                cachedEvents = m0.p_2.I(excludedEvents, policy)
                composer.c0(cachedEvents)
            }
            val eventsState = cachedEvents as v0_2<Set<String>>
            var cachedList = a7.b_2.e(737265350, composer, false)
            if (cachedList === empty) {
                // An empty w0.t_2 is created once and shared with the content lambda.
                cachedList = w0.t_2()
                composer.c0(cachedList)
            }
            val stateList = cachedList as w0.t_2
            composer.r(false)
            // The value is true when no deviceId was given, or when useCustomState currently holds
            // true; deviceId "d1" with useCustom false gives false.
            val isDialogVisible = !hasOverride || readBooleanState(useCustomState)
            // ud.a_2.c receives onDismiss, a new r2.l_2 and one cached content lambda keyed
            // -1032510736. f2_2 receives every state object, so edits made inside the dialog land
            // in the states remembered here.
            ud.a_2.c(
                onDismiss,
                r2.l_2(),
                u0.f_2.b(
                    composer,
                    -1032510736,
                    f2_2(
                        hasOverride,
                        device,
                        isDialogVisible,
                        deviceId,
                        urn,
                        onDismiss,
                        onSave,
                        servicesState,
                        propertiesState,
                        actionsState,
                        eventsState,
                        useCustomState,
                        actualRules,
                        typeLevelConfig,
                        stateList,
                        1
                    )
                ),
                composer,
                438,
                0
            )
            // The rebuilt call keeps the original rules and override, not the defaulted ones, so
            // the null replacements are made again on each rebuild.
            composer.t()?.d = k1_2(urn, deviceId, device, typeLevelConfig, rules, override, onSave, onDismiss, changed)
        }

        @JvmStatic
        fun readBooleanState(state: v0_2<Boolean>): Boolean {
            // Reads the value at the moment of the call; the visibility test above relies on it.
            return state.value
        }

        @JvmStatic
        fun BlinkingCursor(modifier: y0.o?, composer: m0.o, changed: Int) {
            com.lorlarix.osbot.R(100835739)
            val appliedModifier: y0.o?
            if (((changed or 6) and 0xb) == 2 && composer.z()) {
                composer.L()
                appliedModifier = modifier
            } else {
                // cursorAlpha runs an endless transition labelled cursor_blink between 1.0 and 0.0
                // with n0_2.Reverse, so the value turns back at each end instead of jumping; 500
                // is the first argument of s.d_2.q.
                val cursorAlpha = s.d_2.e(
                    s.d_2.o("cursor_blink", composer, 0),
                    1.0f,
                    0.0f,
                    s.d_2.n(s.d_2.q(500, 0, s.y_2.d, 2), n0_2.Reverse, 4),
                    "cursorAlpha",
                    composer,
                    29112,
                    0
                )
                val color = (composer.k(n1_2.a) as j0.k1_2).a
                val fontSize = ua.e_2.D(16)
                // The animated value is read as a Number and converted to Float, then given to
                // v4.e0_2.i on y0.l_2.a as the glyph's modifier.
                val alpha = (cursorAlpha.n.value as Number).toFloat()
                val companion = y0.l_2.a
                // The caller's modifier is not applied to the glyph; it is drawn at size 16 with
                // the color from n1_2.a and g2.p_2.c.
                t7_2.b("▎", v4.e0_2.i(companion, alpha), color, fontSize, null, g2.p_2.c, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0, 130992)
                // After a full run, the stored rebuild receives y0.l_2.a rather than the modifier
                // argument.
                appliedModifier = companion
            }
            composer.t()?.d = c0.b_2(appliedModifier, changed, 2)
        }

        @JvmStatic
        fun StatefulContent(uiState: q8.g_2, composer: m0.o, changed: Int) {
            com.lorlarix.osbot.R(-179501867)
            if (((changed or (if (composer.h(uiState)) 4 else 2)) and 0xb) == 2 && composer.z()) {
                composer.L()
            } else {
                // An Int state starting at 0 is created once and given to both lambdas below, so
                // the top content and the body share the same index state.
                composer.Q(98536499)
                var cachedIndex = composer.H()
                if (cachedIndex === m0.k_2.a) {
                    cachedIndex = m0.p_2.H(0)
                    composer.c0(cachedIndex)
                }
                val indexState = cachedIndex as z0_2
                composer.r(false)
                composer.Q(-2042549896)
                val colors = composer.k(x8.c_2.c) as x8.a_2
                composer.r(false)
                // The slot layout matches AgentListContent: the top lambda is r8.c_2(8, …) and the
                // body is x1_2(20, …), with palette entry a as the only color.
                c5_2.b(
                    null,
                    u0.f_2.b(composer, 1941332889, r8.c_2(8, uiState, indexState)),
                    null,
                    null,
                    null,
                    0,
                    colors.a,
                    0L,
                    null,
                    u0.f_2.b(composer, 1222530532, x1_2(20, uiState, indexState)),
                    composer,
                    805306416,
                    445
                )
            }
            // The rebuilt call carries changed and uiState, with 3 as f1_2's second argument.
            composer.t()?.d = f1_2(changed, 3, uiState)
        }

        @JvmStatic
        fun AgentCard(agentItem: l6.a_2, onClick: b1.b_2, composer: m0.o, changed: Int) {
            com.lorlarix.osbot.R(1325313314)
            // No change check happens here, so the whole card body runs on every call.
            val companion = y0.l_2.a
            val fillWidth = androidx.compose.foundation.layout.c_2.e(companion, 1.0f)
            val zero = 0
            // The card is full width and clipped to a rounded shape of R.dimen.corner_l. Palette
            // entry b fills it, onClick makes it clickable (with 7 and false), and
            // R.dimen.spacing_l pads it.
            val clipped = vf.g_2.q(fillWidth, b0.e_2.a(w4.q_2.i(R.dimen.corner_l, composer)))
            composer.Q(-2042549896)
            val paletteKey = x8.c_2.c
            val colors = composer.k(paletteKey) as x8.a_2
            composer.r(false)
            val cardModifier = androidx.compose.foundation.layout.b_2.i(
                androidx.compose.foundation.a_2.e(
                    7,
                    onClick,
                    androidx.compose.foundation.a_2.b(clipped, colors.b, e0_2.a),
                    false
                ),
                w4.q_2.i(R.dimen.spacing_l, composer)
            )
            // The column node uses the same emit sequence as PainterImage: read the hash, create
            // or reuse the node, write the policy and locals, and update the hash only when the
            // node is new or the hash differs.
            composer.Q(-483455358)
            val columnPolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
            composer.Q(-1323940314)
            val columnHash = composer.P
            val columnLocals = composer.n()
            val constructor = t1.i_2.b
            val columnContent = x0_2.h(cardModifier)
            composer.T()
            if (composer.O) {
                composer.m(constructor)
            } else {
                composer.f0()
            }
            val setPolicy = t1.i_2.e
            m0.p_2.Q(columnPolicy, composer, setPolicy)
            val setLocals = t1.i_2.d
            m0.p_2.Q(columnLocals, composer, setLocals)
            val setHash = t1.i_2.f
            if (composer.O || composer.H() != columnHash) {
                z_2.w(columnHash, composer, columnHash, setHash)
            }
            // z_2.B opens the column content; the z_2.C(composer, false, false, true, false) near
            // the end closes it.
            z_2.B(composer, columnContent, composer, zero, 2058660585)
            val agent = agentItem.a
            val name = agent.name
            val nameSize = ua.e_2.D(16)
            val bold = g2.k_2.n
            composer.Q(-2042549896)
            val nameColors = composer.k(paletteKey) as x8.a_2
            composer.r(false)
            // The name is drawn at size 16 with weight g2.k_2.n and palette entry c; the
            // description below it uses size 14, line height 20 and entry d, with spacing_s
            // between the two.
            t7_2.b(name, null, nameColors.c, nameSize, bold, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 199680, 0, 131026)
            sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(companion, w4.q_2.i(R.dimen.spacing_s, composer)))
            val description = agent.description
            val descriptionSize = ua.e_2.D(14)
            composer.Q(-2042549896)
            val descriptionColors = composer.k(paletteKey) as x8.a_2
            composer.r(false)
            t7_2.b(description, null, descriptionColors.d, descriptionSize, null, null, 0L, null, ua.e_2.D(20), 0, false, 0, 0, null, null, composer, 3072, 6, 130034)
            composer.Q(-76733244)
            // The tag row appears only for a non-empty tag list and is separated from the
            // description by R.dimen.spacing_m.
            if (!agent.tags.isEmpty()) {
                d6.b_2.z(R.dimen.spacing_m, composer, companion, composer)
                val tagSpacing = w4.q_2.i(R.dimen.spacing_s, composer)
                val arrangement = w.f_2(tagSpacing)
                composer.Q(693286680)
                val rowPolicy = w.u0_2.a(arrangement, y0.b_2.t, composer)
                composer.Q(-1323940314)
                val rowHash = composer.P
                val rowLocals = composer.n()
                val rowContent = x0_2.h(companion)
                composer.T()
                if (composer.O) {
                    composer.m(constructor)
                } else {
                    composer.f0()
                }
                m0.p_2.Q(rowPolicy, composer, setPolicy)
                m0.p_2.Q(rowLocals, composer, setLocals)
                if (composer.O || composer.H() != rowHash) {
                    z_2.w(rowHash, composer, rowHash, setHash)
                }
                z_2.B(composer, rowContent, composer, zero, 2058660585)
                composer.Q(1378984727)
                // Tags are iterated from fd.m_2.B0 applied to agent.tags and 3. Each one becomes a
                // TagChip with changed 0, so every chip derives its own text flag.
                val iterator = fd.m_2.B0(agent.tags, 3).iterator()
                while (iterator.hasNext()) {
                    TagChip(iterator.next() as String, composer, 0)
                }
                z_2.C(composer, false, false, true, false)
                composer.r(false)
            }
            z_2.C(composer, false, false, true, false)
            // This closes the group opened with Q(-76733244), which stays open even when there are
            // no tags, so this call must stay outside the if.
            composer.r(false)
            // The rebuilt call keeps agentItem, onClick and changed.
            composer.t()?.d = c0.i_2(agentItem, onClick, changed, 7)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun SettingItem(
            title: String,
            summary: String,
            checked: Boolean,
            enabled: Boolean,
            onClick: () -> Unit,
            composer: m0.o,
            changed: Int
        ) {
            val zero = 0
            com.lorlarix.osbot.R(-169424412)
            // A parameter's flag is requested from the composer only when its bits in changed are
            // zero; otherwise changed's bits are used as they stand.
            var dirty = if ((changed and 0xe) == 0) (if (composer.f(title)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or if (composer.f(summary)) 32 else 16
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or if (composer.g(checked)) 256 else 128
            }
            if ((changed and 0x1c00) == 0) {
                dirty = dirty or if (composer.g(enabled)) 2048 else 1024
            }
            val dirtyAll = if ((changed and 0xe000) == 0) dirty or (if (composer.h(onClick)) 16384 else 8192) else dirty
            // This is the skip path: all five flags, masked with 0xb6db, equal 9362 and
            // composer.z() returns true.
            if ((dirtyAll and 0xb6db) == 9362 && composer.z()) {
                composer.L()
            } else {
                val companion = y0.l_2.a
                // The whole full-width row is clickable through onClick, and enabled gates the
                // click. Padding values are 36, 6, 16 and 6 in b_2.l's argument order.
                val clickable = androidx.compose.foundation.a_2.e(
                    6,
                    onClick,
                    androidx.compose.foundation.layout.c_2.e(companion, 1.0f),
                    enabled
                )
                val verticalPadding = 6f
                val padded = androidx.compose.foundation.layout.b_2.l(clickable, 36f, verticalPadding, 16f, verticalPadding)
                val centerVertically = y0.b_2.u
                composer.Q(693286680)
                val rowPolicy = w.u0_2.a(w.i_2.a, centerVertically, composer)
                composer.Q(-1323940314)
                val rowHash = composer.P
                val rowLocals = composer.n()
                val constructor = t1.i_2.b
                val rowContent = x0_2.h(padded)
                composer.T()
                if (composer.O) {
                    composer.m(constructor)
                } else {
                    composer.f0()
                }
                val setPolicy = t1.i_2.e
                m0.p_2.Q(rowPolicy, composer, setPolicy)
                val setLocals = t1.i_2.d
                m0.p_2.Q(rowLocals, composer, setLocals)
                val setHash = t1.i_2.f
                if (composer.O || composer.H() != rowHash) {
                    z_2.w(rowHash, composer, rowHash, setHash)
                }
                z_2.B(composer, rowContent, composer, zero, 2058660585)
                composer.Q(-543044105)
                // A disabled row passes a null onCheckedChange to j0.j1_2.a, while an enabled row
                // passes a d1_2 built from onClick; that wrapper is rebuilt only when onClick's
                // flag bits equal 16384.
                val onCheckedChange: ((Boolean) -> Unit)?
                if (enabled) {
                    composer.Q(-543044092)
                    val onClickChanged = (dirtyAll and 0xe000) == 16384
                    var cachedToggle = composer.H()
                    if (onClickChanged || cachedToggle === m0.k_2.a) {
                        cachedToggle = d1_2(onClick, 6)
                        composer.c0(cachedToggle)
                    }
                    onCheckedChange = cachedToggle as (Boolean) -> Unit
                    composer.r(false)
                } else {
                    onCheckedChange = null
                }
                composer.r(false)
                // (dirtyAll shr 6) and 0xe moves checked's flag into the first slot, because
                // checked is the first argument: a flag of 256 shifted right by 6 gives 4.
                j0.j1_2.a(
                    checked,
                    onCheckedChange,
                    androidx.compose.foundation.layout.c_2.l(companion, w4.q_2.i(R.dimen.spacing_xl, composer)),
                    false,
                    null,
                    null,
                    composer,
                    (dirtyAll shr 6) and 0xe,
                    56
                )
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.o(companion, w4.q_2.i(R.dimen.spacing_s, composer)))
                // The guard compares constants: 1.0f > 0.0 always holds, so the throw can run only
                // if the weight literal becomes zero or negative.
                if (!(1.0f > 0.0)) {
                    throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                }
                // z_2.f receives weight 1.0, true, composer and the column key -483455358, and its
                // result becomes the text column's modifier.
                val weightElement = z_2.f(1.0f, true, composer, -483455358)
                val columnPolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                composer.Q(-1323940314)
                val columnHash = composer.P
                val columnLocals = composer.n()
                val columnContent = x0_2.h(weightElement)
                composer.T()
                if (composer.O) {
                    composer.m(constructor)
                } else {
                    composer.f0()
                }
                m0.p_2.Q(columnPolicy, composer, setPolicy)
                m0.p_2.Q(columnLocals, composer, setLocals)
                if (composer.O || composer.H() != columnHash) {
                    z_2.w(columnHash, composer, columnHash, setHash)
                }
                z_2.B(composer, columnContent, composer, zero, 2058660585)
                val typographyKey = x7_2.a
                // The title uses typography entry l and receives the title flag bits (dirtyAll and
                // 0xe), because it is t7_2.b's first argument.
                t7_2.b(title, null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, (composer.k(typographyKey) as v7_2).l, composer, dirtyAll and 0xe, 0, 65534)
                val summaryStyle = (composer.k(typographyKey) as v7_2).o
                composer.Q(-2042549896)
                val colors = composer.k(x8.c_2.c) as x8.a_2
                composer.r(false)
                // The summary uses typography entry o and palette entry e. (dirtyAll shr 3) and
                // 0xe moves summary's flag from 32 or 16 down to 4 or 2 for the first slot.
                t7_2.b(summary, null, colors.e, 0L, null, null, 0L, null, 0L, 2, false, 1, 0, null, summaryStyle, composer, (dirtyAll shr 3) and 0xe, 3120, 55290)
                // The two closing calls end the text column and then the row, in that order.
                z_2.C(composer, false, true, false, false)
                z_2.C(composer, false, true, false, false)
            }
            composer.t()?.d = e0.b_2(title, summary, checked, enabled, onClick, changed)
        }

        @JvmStatic
        fun LabeledCounter(label: String, count: Int, composer: m0.o, changed: Int) {
            com.lorlarix.osbot.R(991732430)
            // The label and count flags are derived only when their bits in changed are zero, as
            // in SettingItem.
            var dirty = if ((changed and 0xe) == 0) changed or (if (composer.f(label)) 4 else 2) else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or if (composer.d(count)) 32 else 16
            }
            if ((dirty and 0x5b) == 18 && composer.z()) {
                composer.L()
            } else {
                // The row is full width, padded 52, 8, 16 and 4, with children centred vertically.
                val padded = androidx.compose.foundation.layout.b_2.l(
                    androidx.compose.foundation.layout.c_2.e(y0.l_2.a, 1.0f),
                    52f, 8f, 16f, 4f
                )
                val centerVertically = y0.b_2.u
                composer.Q(693286680)
                val rowPolicy = w.u0_2.a(w.i_2.a, centerVertically, composer)
                composer.Q(-1323940314)
                val rowHash = composer.P
                val rowLocals = composer.n()
                val constructor = t1.i_2.b
                val rowContent = x0_2.h(padded)
                composer.T()
                if (composer.O) {
                    composer.m(constructor)
                } else {
                    composer.f0()
                }
                m0.p_2.Q(rowPolicy, composer, t1.i_2.e)
                m0.p_2.Q(rowLocals, composer, t1.i_2.d)
                val setHash = t1.i_2.f
                if (composer.O || composer.H() != rowHash) {
                    z_2.w(rowHash, composer, rowHash, setHash)
                }
                // Here the row content is opened by z_2.x with a t1_2 built around composer,
                // rather than by z_2.B.
                z_2.x(0, rowContent, t1_2(composer), composer, 2058660585)
                val typographyKey = x7_2.a
                val labelStyle = (composer.k(typographyKey) as v7_2).n
                composer.Q(-2042549896)
                val paletteKey = x8.c_2.c
                val labelColors = composer.k(paletteKey) as x8.a_2
                composer.r(false)
                val labelColor = labelColors.h
                if (!(1.0f > 0.0)) {
                    throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                }
                // The label takes weight 1.0 with fill set through LayoutWeightElement, so the
                // count drawn after it sits at the row's end.
                t7_2.b(label, LayoutWeightElement(true, 1.0f), labelColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, labelStyle, composer, dirty and 0xe, 0, 65528)
                // The count is shown in plain decimal: 1234 becomes "1234" and -5 becomes "-5".
                val countText = count.toString()
                val countStyle = (composer.k(typographyKey) as v7_2).o
                composer.Q(-2042549896)
                val countColors = composer.k(paletteKey) as x8.a_2
                composer.r(false)
                t7_2.b(countText, null, countColors.e, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, countStyle, composer, 0, 0, 65530)
                z_2.C(composer, false, true, false, false)
            }
            composer.t()?.d = g2_2(label, count, changed)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun PrivacyWithdrawConfirm(
            modifier: y0.o,
            onCancel: () -> Unit,
            composer: m0.o,
            changed: Int
        ) {
            val zero = 0
            com.lorlarix.osbot.R(575861018)
            // Three flags are gathered: modifier, onCancel, and u8.j.k, which is not a parameter
            // but occupies the third slot.
            var dirty = if ((changed and 0xe) == 0) (if (composer.f(modifier)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or if (composer.h(onCancel)) 32 else 16
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or if (composer.h(u8.j.k)) 256 else 128
            }
            if ((dirty and 0x2db) == 146 && composer.z()) {
                composer.L()
            } else {
                val context = composer.k(s0_2.b) as Context
                composer.Q(1724542719)
                var cachedChecked = composer.H()
                val empty = m0.k_2.a
                // checkedState starts false on first composition and is reused after that; it
                // drives the checkbox and the confirm button.
                if (cachedChecked === empty) {
                    cachedChecked = m0.p_2.I(false, q0_2.o)
                    composer.c0(cachedChecked)
                }
                val checkedState = cachedChecked as v0_2<Boolean>
                composer.r(false)
                val filled = modifier.j(androidx.compose.foundation.layout.c_2.c)
                val horizontalPadding = 24f
                // The column fills the given modifier, gets 24 units of horizontal padding and is
                // made scrollable with a state from a.a_2.w.
                val scrollable = a.a_2.C(
                    androidx.compose.foundation.layout.b_2.k(filled, horizontalPadding, 0.0f, 2),
                    a.a_2.w(composer)
                )
                val centerHorizontally = y0.b_2.x
                composer.Q(-483455358)
                val columnPolicy = w.r_2.a(w.i_2.c, centerHorizontally, composer)
                composer.Q(-1323940314)
                val columnHash = composer.P
                val columnLocals = composer.n()
                val constructor = t1.i_2.b
                val columnContent = x0_2.h(scrollable)
                composer.T()
                if (composer.O) {
                    composer.m(constructor)
                } else {
                    composer.f0()
                }
                val setPolicy = t1.i_2.e
                m0.p_2.Q(columnPolicy, composer, setPolicy)
                val setLocals = t1.i_2.d
                m0.p_2.Q(columnLocals, composer, setLocals)
                val setHash = t1.i_2.f
                if (composer.O || composer.H() != columnHash) {
                    z_2.w(columnHash, composer, columnHash, setHash)
                }
                z_2.B(composer, columnContent, composer, zero, 2058660585)
                val companion = y0.l_2.a
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(companion, horizontalPadding))
                val icon = vf.g_2.K(R.drawable.ic_withdraw_notice, composer)
                val iconTint = e1.t_2.g
                p2.a(icon, null, androidx.compose.foundation.layout.c_2.l(companion, 48f), iconTint, composer, 3512)
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(companion, 16f))
                // The title takes the app name as its single format argument; both strings are
                // looked up again on every run.
                val title = formattedStringResource(
                    R.string.privacy_withdraw_confirm_title,
                    arrayOf<Any?>(stringResource(R.string.app_name, composer)),
                    composer
                )
                val titleSize = ua.e_2.D(15)
                val bold = g2.k_2.n
                val titleColor = e5.f_2.s(composer).c
                val titleLineHeight = ua.e_2.D(22)
                t7_2.b(title, null, titleColor, titleSize, bold, null, 0L, m2.i_2(3), titleLineHeight, 0, false, 0, 0, null, null, composer, 199680, 6, 129490)
                val sectionSpacing = 20f
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(companion, sectionSpacing))
                val cardShape = b0.e_2.a(8)
                val cardColor = e5.f_2.s(composer).b
                // s6_2.a draws a full-width card with an 8-unit rounded shape and palette entry b
                // around the fixed content u8.d_2.b.
                s6_2.a(
                    androidx.compose.foundation.layout.c_2.e(companion, 1.0f),
                    cardShape,
                    cardColor,
                    0L,
                    0.0f,
                    0.0f,
                    null,
                    u8.d_2.b,
                    composer,
                    12582918,
                    120
                )
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(companion, sectionSpacing))
                val rowModifier = androidx.compose.foundation.layout.c_2.e(companion, 1.0f)
                val centerVertically = y0.b_2.u
                composer.Q(693286680)
                val rowPolicy = w.u0_2.a(w.i_2.a, centerVertically, composer)
                composer.Q(-1323940314)
                val rowHash = composer.P
                val rowLocals = composer.n()
                val rowContent = x0_2.h(rowModifier)
                composer.T()
                if (composer.O) {
                    composer.m(constructor)
                } else {
                    composer.f0()
                }
                m0.p_2.Q(rowPolicy, composer, setPolicy)
                m0.p_2.Q(rowLocals, composer, setLocals)
                if (composer.O || composer.H() != rowHash) {
                    z_2.w(rowHash, composer, rowHash, setHash)
                }
                z_2.B(composer, rowContent, composer, zero, 2058660585)
                val isChecked = checkedState.value
                composer.Q(780681652)
                var cachedToggle = composer.H()
                // The m8.e0_2 toggle captures checkedState and is created only once, because the
                // state object itself never changes.
                if (cachedToggle === empty) {
                    cachedToggle = m8.e0_2(checkedState, 10)
                    composer.c0(cachedToggle)
                }
                val toggle = cachedToggle as () -> Unit
                composer.r(false)
                t4_2.a(isChecked, toggle, null, false, null, null, composer, 48, 60)
                val checkboxText = formattedStringResource(
                    R.string.privacy_withdraw_checkbox,
                    arrayOf<Any?>(stringResource(R.string.app_name, composer)),
                    composer
                )
                val checkboxSize = ua.e_2.D(13)
                val checkboxColor = e5.f_2.s(composer).c
                t7_2.b(
                    checkboxText,
                    androidx.compose.foundation.layout.b_2.m(companion, 4f, 0.0f, 0.0f, 0.0f, 14),
                    checkboxColor, checkboxSize, null, null, 0L,
                    null, 0L, 0, false, 0, 0, null, null, composer, 3120, 0, 131056
                )
                z_2.C(composer, false, true, false, false)
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(companion, horizontalPadding))
                val cancelModifier = androidx.compose.foundation.layout.c_2.e(companion, 1.0f)
                val cancelShape = b0.e_2.a(horizontalPadding)
                val borderWidth = 1f
                // For the cancel button, the third argument is false, and onCancel's flag is moved
                // into the first slot by (dirty shr 3) and 0xe.
                v1.o(
                    onCancel,
                    cancelModifier,
                    false,
                    cancelShape,
                    null,
                    ud.a_2.a(borderWidth, e5.f_2.s(composer).g),
                    null,
                    null,
                    u8.d_2.c,
                    composer,
                    ((dirty shr 3) and 0xe) or 0x30000030,
                    436
                )
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(companion, 12f))
                // The confirm button's c0_2 captures context and checkedState. Its third argument
                // is checkedState.value where the cancel button passes false, so this button's
                // setting follows the checkbox.
                v1.o(
                    c0_2(context, checkedState, 2),
                    androidx.compose.foundation.layout.c_2.e(companion, 1.0f),
                    checkedState.value,
                    b0.e_2.a(horizontalPadding),
                    null,
                    ud.a_2.a(borderWidth, e5.f_2.s(composer).g),
                    null,
                    null,
                    u0.f_2.b(composer, 537603547, i2_2(checkedState, 1)),
                    composer,
                    805306416,
                    432
                )
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(companion, 32f))
                // These closing calls end the row group and the column; their number must stay in
                // step with the opening calls above.
                composer.r(false)
                composer.r(true)
                composer.r(false)
                composer.r(false)
            }
            // The rebuilt call uses u8.h_2 with last argument 0; PrivacyWithdrawNotice uses the
            // same class with 1.
            composer.t()?.d = u8.h_2(modifier, onCancel, changed, 0)
        }

        @JvmStatic
        fun PrivacyWithdrawNotice(
            modifier: y0.o,
            onConfirm: () -> Unit,
            composer: m0.o,
            changed: Int
        ) {
            com.lorlarix.osbot.R(-991063930)
            // Flags are gathered for modifier and onConfirm only; the skip test below masks both
            // with 0x5b against 18.
            val dirty = if ((changed and 0xe) == 0) changed or (if (composer.f(modifier)) 4 else 2) else changed
            val dirtyAll = if ((changed and 0x70) == 0) dirty or (if (composer.h(onConfirm)) 32 else 16) else dirty
            if ((dirtyAll and 0x5b) == 18 && composer.z()) {
                composer.L()
            } else {
                val filled = modifier.j(androidx.compose.foundation.layout.c_2.c)
                val horizontalPadding = 24f
                val padded = androidx.compose.foundation.layout.b_2.k(filled, horizontalPadding, 0.0f, 2)
                composer.Q(-483455358)
                val columnPolicy = w.r_2.a(w.i_2.c, y0.b_2.w, composer)
                composer.Q(-1323940314)
                val columnHash = composer.P
                val columnLocals = composer.n()
                val constructor = t1.i_2.b
                val columnContent = x0_2.h(padded)
                composer.T()
                if (composer.O) {
                    composer.m(constructor)
                } else {
                    composer.f0()
                }
                m0.p_2.Q(columnPolicy, composer, t1.i_2.e)
                m0.p_2.Q(columnLocals, composer, t1.i_2.d)
                val setHash = t1.i_2.f
                if (composer.O || composer.H() != columnHash) {
                    z_2.w(columnHash, composer, columnHash, setHash)
                }
                z_2.x(0, columnContent, t1_2(composer), composer, 2058660585)
                val companion = y0.l_2.a
                sa.a_2.e(composer, androidx.compose.foundation.layout.c_2.f(companion, 16f))
                val notice = formattedStringResource(
                    R.string.privacy_withdraw_notice,
                    arrayOf<Any?>(stringResource(R.string.app_name, composer)),
                    composer
                )
                val noticeSize = ua.e_2.D(15)
                composer.Q(-2042549896)
                val colors = composer.k(x8.c_2.c) as x8.a_2
                composer.r(false)
                t7_2.b(notice, null, colors.c, noticeSize, null, null, 0L, null, ua.e_2.D(24), 0, false, 0, 0, null, null, composer, 3072, 6, 130034)
                sa.a_2.e(composer, w.s_2.a(companion))
                // The button row is full width with 32 units of bottom padding; 7 is passed to
                // b_2.m together with the three zero values.
                val buttonModifier = androidx.compose.foundation.layout.b_2.m(
                    androidx.compose.foundation.layout.c_2.e(companion, 1.0f),
                    0.0f,
                    0.0f,
                    0.0f,
                    32f,
                    7
                )
                val buttonShape = b0.e_2.a(horizontalPadding)
                // The button color comes from o0_2.a applied to a fixed long through e0_2.c;
                // onConfirm's flag moves into the first slot as it does for the cancel button.
                v1.a(
                    onConfirm,
                    buttonModifier,
                    false,
                    buttonShape,
                    o0_2.a(e0_2.c(4279900698L), 0L, 0L, composer, 14),
                    null,
                    null,
                    null,
                    null,
                    u8.d_2.a,
                    composer,
                    ((dirtyAll shr 3) and 0xe) or 0x30000030,
                    484
                )
                z_2.C(composer, false, true, false, false)
            }
            composer.t()?.d = u8.h_2(modifier, onConfirm, changed, 1)
        }

        @JvmStatic
        fun createNavHost(context: Context): e4.c0_2 {
            // An e4.c0_2 is built for context, and three navigators are added to its provider v in
            // order: f4.g_2 built around that provider, then f4.i_2, then f4.m_2.
            val navHostController = e4.c0_2(context)
            val navigatorProvider = navHostController.v
            navigatorProvider.a(f4.g_2(navigatorProvider))

            val dialogNavigator = f4.i_2()
            navHostController.v.a(dialogNavigator)

            val activityNavigator = f4.m_2()
            navHostController.v.a(activityNavigator)

            return navHostController
        }

        @JvmStatic
        fun getTypeName(type: Type): String {
            // Non-Class types use their own toString, and non-array classes use Class.getName,
            // such as "java.lang.String".
            return when {
                type is Class<*> -> {
                    val clazz = type

                    when {
                        clazz.isArray -> {
                            // ae.l_2.S walks from type with zd.s_2.k; the last element of that
                            // chain gives the base name, and one "[]" is appended for each element
                            // counted.
                            val componentChain = ae.l_2.S(type, zd.s_2.k)
                            val elementName = (ae.l_2.T(componentChain) as Class<*>).name

                            var depth = 0
                            for (component in componentChain) {
                                // ++depth < 0 holds only after the counter wraps past
                                // Int.MAX_VALUE, and in that case fd.n_2.S() is called.
                                if (++depth < 0) {
                                    fd.n_2.S()
                                }
                            }
                            elementName + u_2.R(depth, "[]")
                        }

                        else -> clazz.name
                    }
                }

                else -> type.toString()
            }
        }

        @JvmStatic
        fun generateUuid(): String {
            // UUID.randomUUID gives a random type-4 UUID; with its four hyphens removed, the
            // result is 32 lowercase hex characters.
            return UUID.randomUUID().toString().replace("-", "")
        }

        @JvmStatic
        fun buildParameterizedType(rawType: Class<*>, arguments: List<*>): zd.r_2 {
            val declaringClass = rawType.declaringClass
            // A class with no enclosing class gets a null owner.
            if (declaringClass == null) {
                val javaTypes = ArrayList<Any?>(fd.o.U(arguments, 10))
                val iterator = arguments.iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                    throw ClassCastException()
                }
                return zd.r_2(rawType, null, javaTypes)
            }
            // A static nested class uses its declaring class as a plain owner with no type
            // arguments.
            if (Modifier.isStatic(rawType.modifiers)) {
                val javaTypes = ArrayList<Any?>(fd.o.U(arguments, 10))
                val iterator = arguments.iterator()
                if (iterator.hasNext()) {
                    iterator.next()
                    throw ClassCastException()
                }
                return zd.r_2(rawType, declaringClass, javaTypes)
            }
            // For an inner class, the first typeParameters.size arguments belong to rawType and
            // the rest to the enclosing class, which is built recursively. Example:
            // Outer<A>.Inner<B> with [B, A] gives Inner [B] and Outer [A]. Fewer arguments than
            // rawType's parameters make subList throw IndexOutOfBoundsException.
            val ownerArgCount = rawType.typeParameters.size
            val ownerType = buildParameterizedType(declaringClass, arguments.subList(ownerArgCount, arguments.size))
            val ownArguments = arguments.subList(0, ownerArgCount)
            val javaTypes = ArrayList<Any?>(fd.o.U(ownArguments, 10))
            val iterator = ownArguments.iterator()
            if (iterator.hasNext()) {
                iterator.next()
                throw ClassCastException()
            }
            return zd.r_2(rawType, ownerType, javaTypes)
        }

        @JvmStatic
        fun execShellCommand(command: String): String? {
            var process: Process? = null
            var outputStream: BufferedOutputStream? = null
            var inputStream: BufferedInputStream? = null
            var failure: Throwable? = null

            try {
                // An interactive sh is started and the command is written to its standard input
                // rather than passed as an argument, so sh interprets any shell syntax in command.
                process = Runtime.getRuntime().exec("sh")
                outputStream = BufferedOutputStream(process.outputStream)
                inputStream = BufferedInputStream(process.inputStream)

                outputStream.write(command.toByteArray())
                outputStream.write('\n'.code)
                outputStream.flush()
                // Closing stdin gives sh end of input, so sh exits after the single command and
                // waitFor can return.
                outputStream.close()
                // Output is read only after sh has exited, and readStreamToString then collects
                // it.
                process.waitFor()

                val result = readStreamToString(inputStream)

                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                process.destroy()
                return result

            } catch (e: Exception) {
                // Failures yield null after cleanup
            } catch (e: Throwable) {
                // Errors and other throwables that are not Exceptions are held here, then rethrown
                // after the streams are closed and the process is destroyed.
                failure = e
            }

            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            process?.destroy()
            if (failure != null) {
                throw failure
            }
            return null
        }

        // Reads the DT_NEEDED library names from the dynamic section of an ELF file.
        @JvmStatic
        @Throws(IOException::class)
        fun readNeededLibraries(channel: com.facebook.soloader.f_2): Array<String> {
            // One 8-byte buffer serves every field read. Its order starts as little-endian for the
            // magic check and switches once to big-endian if the header says so.
            val buffer = ByteBuffer.allocate(8)
            buffer.order(ByteOrder.LITTLE_ENDIAN)

            val magic = readUnsignedInt(channel, buffer, 0)
            if (magic != 0x464C457FL) { // "\u007fELF" read as a little-endian int
                throw j1_2("file is not ELF: 0x${java.lang.Long.toHexString(magic)}", 0)
            }

            // Byte 4 of the ELF identification is the class: 1 means 32-bit, and any other value
            // is treated as 64-bit.
            readFullyAt(channel, buffer, 1, 4)
            val is32Bit = (buffer.get().toInt() and 0xff) == 1

            // Byte 5 is the data encoding: 2 means big-endian, and every later multi-byte read
            // follows that order.
            readFullyAt(channel, buffer, 1, 5)
            val isBigEndian = (buffer.get().toInt() and 0xff) == 2
            if (isBigEndian) {
                buffer.order(ByteOrder.BIG_ENDIAN)
            }

            // e_phoff lies at offset 28 in a 32-bit header and at offset 32 in a 64-bit header,
            // where it is 8 bytes wide.
            var phOff: Long
            if (is32Bit) {
                phOff = readUnsignedInt(channel, buffer, 28)
            } else {
                readFullyAt(channel, buffer, 8, 32)
                phOff = buffer.long
            }

            // e_phnum is 2 bytes at offset 44 (32-bit) or 56 (64-bit) and is masked to the range 0
            // to 65535.
            val phNum: Int
            if (is32Bit) {
                val offset = 44L
                readFullyAt(channel, buffer, 2, offset)
                phNum = buffer.short.toInt() and 0xFFFF
            } else {
                readFullyAt(channel, buffer, 2, 56)
                phNum = buffer.short.toInt() and 0xFFFF
            }

            var phSize = phNum.toLong()
            // e_phentsize, at offset 42 or 54, is the stride used to step from one program header
            // to the next.
            val phEntSize = if (is32Bit) {
                readFullyAt(channel, buffer, 2, 42)
                buffer.short.toInt() and 0xFFFF
            } else {
                readFullyAt(channel, buffer, 2, 54)
                buffer.short.toInt() and 0xFFFF
            }

            // 0xFFFF is PN_XNUM: the real program header count is then the sh_info of section
            // header 0, at offset 28 or 44 within it, located through e_shoff at offset 32 or 40.
            if (phSize == 0xFFFFL) {
                val shOff: Long
                if (is32Bit) {
                    shOff = readUnsignedInt(channel, buffer, 32)
                } else {
                    readFullyAt(channel, buffer, 8, 40)
                    shOff = buffer.long
                }

                if (is32Bit) {
                    phSize = readUnsignedInt(channel, buffer, shOff + 28)
                } else {
                    phSize = readUnsignedInt(channel, buffer, shOff + 44)
                }
            }

            var dynamicPhOff: Long = 0
            var currentPhOff = phOff

            // The loop finds the first PT_DYNAMIC program header and takes its p_offset (at 4 or
            // 8), a file offset; p_type is the first 4 bytes of a header in both widths.
            for (i in 0 until phSize) {
                val pType = if (is32Bit) {
                    readUnsignedInt(channel, buffer, currentPhOff)
                } else {
                    readUnsignedInt(channel, buffer, currentPhOff)
                }

                if (pType == 2L) { // PT_DYNAMIC
                    if (is32Bit) {
                        dynamicPhOff = readUnsignedInt(channel, buffer, currentPhOff + 4)
                    } else {
                        readFullyAt(channel, buffer, 8, currentPhOff + 8)
                        dynamicPhOff = buffer.long
                    }
                    break
                }
                currentPhOff += phEntSize
            }

            // Zero means no PT_DYNAMIC header was found, so the file has no dynamic section to
            // read.
            if (dynamicPhOff == 0L) {
                throw j1_2("ELF file does not contain dynamic linking information", 0)
            }

            var strTabOff: Long = 0
            var neededCount = 0
            var currentDynOff = dynamicPhOff

            // The first pass counts DT_NEEDED entries and finds DT_STRTAB. Entries are 8 bytes
            // (32-bit) or 16 bytes (64-bit), and the walk stops after stepping past DT_NULL.
            while (true) {
                val dTag = if (is32Bit) {
                    readUnsignedInt(channel, buffer, currentDynOff)
                } else {
                    readFullyAt(channel, buffer, 8, currentDynOff)
                    buffer.long
                }

                if (dTag == 1L) { // DT_NEEDED
                    // The counter is checked against Int overflow before it is incremented.
                    if (neededCount == Int.MAX_VALUE) {
                        throw j1_2("malformed DT_NEEDED section", 0)
                    }
                    neededCount++
                } else if (dTag == 5L) { // DT_STRTAB
                    if (is32Bit) {
                        strTabOff = readUnsignedInt(channel, buffer, currentDynOff + 4)
                    } else {
                        readFullyAt(channel, buffer, 8, currentDynOff + 8)
                        strTabOff = buffer.long
                    }
                }

                currentDynOff += if (is32Bit) 8 else 16

                if (dTag == 0L) {
                    break
                }
            }

            // Without DT_STRTAB, the offsets of the library names cannot be resolved.
            if (strTabOff == 0L) {
                throw j1_2("Dynamic section string-table not found", 0)
            }

            var strTabFileOffset: Long = 0
            // DT_STRTAB holds a virtual address, so the PT_LOAD segment containing it converts it
            // to a file offset: strTabOff - p_vaddr + p_offset. Example: address 0x1400 in a
            // segment with p_vaddr 0x1000 and p_offset 0x800 gives 0xC00.
            for (i in 0 until phSize) {
                val pType = if (is32Bit) {
                    readUnsignedInt(channel, buffer, phOff)
                } else {
                    readUnsignedInt(channel, buffer, phOff)
                }

                if (pType == 1L) { // PT_LOAD
                    val pVAddr = if (is32Bit) {
                        readUnsignedInt(channel, buffer, phOff + 8)
                    } else {
                        readFullyAt(channel, buffer, 8, phOff + 16)
                        buffer.long
                    }

                    val pMemSz = if (is32Bit) {
                        readUnsignedInt(channel, buffer, phOff + 20)
                    } else {
                        readFullyAt(channel, buffer, 8, phOff + 40)
                        buffer.long
                    }

                    if (pVAddr <= strTabOff && strTabOff < pVAddr + pMemSz) {
                        strTabFileOffset = if (is32Bit) {
                            readUnsignedInt(channel, buffer, phOff + 4)
                        } else {
                            readFullyAt(channel, buffer, 8, phOff + 8)
                            buffer.long
                        }

                        strTabFileOffset = strTabOff - pVAddr + strTabFileOffset
                        break
                    }
                }
                // phOff itself advances here; it is not read again after this loop.
                phOff += phEntSize
            }

            // Zero also results when no PT_LOAD segment covers the string table address.
            if (strTabFileOffset == 0L) {
                throw j1_2("did not find file offset of DT_STRTAB table", 0)
            }

            val neededLibraries = arrayOfNulls<String>(neededCount)
            var neededIndex = 0
            currentDynOff = dynamicPhOff

            // The second pass repeats the walk and reads each DT_NEEDED value as an offset into
            // the string table.
            while (true) {
                val dTag = if (is32Bit) {
                    readUnsignedInt(channel, buffer, currentDynOff)
                } else {
                    readFullyAt(channel, buffer, 8, currentDynOff)
                    buffer.long
                }

                if (dTag == 1L) { // DT_NEEDED
                    val stringOffset = if (is32Bit) {
                        readUnsignedInt(channel, buffer, currentDynOff + 4)
                    } else {
                        readFullyAt(channel, buffer, 8, currentDynOff + 8)
                        buffer.long
                    }

                    var charOffset = strTabFileOffset + stringOffset
                    val sb = StringBuilder()

                    // Names are read one byte at a time up to a NUL byte. Each byte becomes one
                    // char with the same code from 0 to 255, so names are read as Latin-1, not
                    // decoded as UTF-8.
                    while (true) {
                        readFullyAt(channel, buffer, 1, charOffset)
                        val c = (buffer.get().toInt() and 0xFF).toShort()
                        charOffset++

                        if (c.toInt() == 0) {
                            break
                        }
                        sb.append((c.toInt().toChar()))
                    }

                    neededLibraries[neededIndex] = sb.toString()

                    if (neededIndex == Int.MAX_VALUE) {
                        throw j1_2("malformed DT_NEEDED section", 0)
                    }
                    neededIndex++
                }

                currentDynOff += if (is32Bit) 8 else 16
                if (dTag == 0L) {
                    break
                }
            }

            // Both passes must count the same number of entries; a mismatch is reported as a
            // malformed section.
            if (neededIndex != neededCount) {
                throw j1_2("malformed DT_NEEDED section", 0)
            }

            // When the counts match, every slot is filled, so requireNoNulls returns the names in
            // dynamic-section order.
            return neededLibraries.requireNoNulls()
        }

        @JvmStatic
        fun foldContext(element: jd.g_2, initial: Any?, operation: (Any?, jd.g_2) -> Any?): Any? {
            // A single element folds by applying operation once to initial and itself.
            return operation(initial, element)
        }

        @JvmStatic
        fun getContextElement(element: jd.g_2, key: jd.h_2<*>): jd.g_2? {
            // The method returns element only when its key equals key; otherwise it returns null.
            return when {
                element.key == key -> element
                else -> null
            }
        }

        @JvmStatic
        fun findApplication(context: Context): Application {
            // 如果 context 本身就是 Application
            if (context is Application) {
                return context
            }

            // 遍历 Context 链查找 Application
            var currentContext: Context? = context
            // Each step moves to baseContext, and a Context that is not a ContextWrapper ends the
            // loop and leads to the exception.
            while (currentContext is ContextWrapper) {
                currentContext = currentContext.baseContext
                if (currentContext is Application) {
                    return currentContext
                }
            }

            throw IllegalStateException("Could not find an Application in the given context: $context")
        }

        @JvmStatic
        fun toJavaType(type: zd.o): Type {
            val classifier = type.e()

            // Classifiers other than zd.c_2 throw UnsupportedOperationException carrying the
            // type's text.
            if (classifier !is zd.c_2<*>) {
                throw UnsupportedOperationException("Unsupported type classifier: $type")
            }

            val javaClass: Class<*> = bc.e_2.m(classifier)
            val arguments = type.c()

            // With no type arguments, the plain Class is the result.
            if (arguments.isEmpty()) {
                return javaClass
            }

            // Non-array classes that have arguments go through buildParameterizedType.
            if (!javaClass.isArray) {
                return buildParameterizedType(javaClass, arguments)
            }

            // An array whose component type is primitive returns its class directly.
            if (javaClass.componentType.isPrimitive) {
                return javaClass
            }

            // An array type for which fd.m_2.y0 returns null is rejected with the
            // exactly-one-argument message.
            if (fd.m_2.y0(arguments) == null) {
                throw IllegalArgumentException("kotlin.Array must have exactly one type argument: $type")
            }
            throw ClassCastException()
        }

        @JvmStatic
        fun readStreamToString(stream: BufferedInputStream): String {
            val buffer = ByteArray(512)
            val result = StringBuilder()

            try {
                var bytesRead: Int
                do {
                    // The loop keeps reading only while a read fills all 512 bytes; a shorter read
                    // or -1 ends it. Example: 700 bytes read as 512 and then 188, and the 188-byte
                    // read ends the loop.
                    bytesRead = stream.read(buffer)
                    if (bytesRead > 0) {
                        // Each chunk is decoded separately with the platform default charset.
                        result.append(String(buffer, 0, bytesRead))
                    }
                } while (bytesRead >= 512)
            } catch (e: Exception) {
                // An exception is printed, and the text gathered so far is still returned.
                e.printStackTrace()
            }

            return result.toString()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readUnsignedInt(channel: com.facebook.soloader.f_2, buffer: ByteBuffer, offset: Long): Long {
            readFullyAt(channel, buffer, 4, offset)
            // The signed int is masked into the range 0 to 4294967295: bytes FF FF FF FF, read as
            // -1, become 4294967295.
            return buffer.int.toLong() and 0xFFFFFFFFL
        }
    }
}
