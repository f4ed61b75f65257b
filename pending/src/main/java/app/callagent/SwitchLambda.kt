/*
 * Implements one function object whose behaviour is picked by an integer kind: kinds 0 to 28 each
 * have a branch, and every other value falls to the last branch. Each branch casts the stored
 * receiver and extra values, and the argument p1, to the types that branch expects. Depending on
 * the kind, the result is Unit, a Boolean, a DisposeSwitchLambda, a DisposeAction, an r_2 or
 * whatever f4.o() returns. Several branches only take a Throwable and run cleanup with it. Others
 * hand a new toggle value or mode to a view model or callback. The rest handle key events, set
 * navigation options, load fonts, draw, or fill a list.
 */
package app.callagent

import android.content.Context
import android.graphics.Typeface
import android.os.CancellationSignal
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.p0_2

import app.ui.compose2.d1_2
import app.ui.compose2.g2_2
import app.ui.compose2.s1_2
import app.ui.compose2.v0_2

import app.ui.compose2.DisposeSwitchLambda
import app.ui.compose2.ListIndexLambda

import app.bluetooth.BluetoothHelper
import app.bluetooth.BondStateReceiver

import com.lorlarix.osbot.tools.ToolPermissionMode
import com.lorlarix.osbot.ui.settings.RNAppManagementViewModel
import com.lorlarix.osbot.ui.settings.SettingsViewModel
import com.lorlarix.osbot.ui.settings.ToolManagementViewModel
import com.lorlarix.osbot.ui.settings.UpdateToolPermissionLambda
import com.lorlarix.osbot.ui.settings.ToolUiItem
import com.lorlarix.osbot.ui.settings.SettingsActionCoroutine
import com.lorlarix.osbot.ui.settings.HomeListLoader

import de.d2_2
import de.i0_2
import de.q0_2

import app.calls.o1_2
import app.calls.s_2
import app.calls.u_2

import e1.k0_2
import e1.t_2

import app.navigation.c0_2
import app.navigation.g0
import app.navigation.z_2

import g2.r_2

import h2.b0_2
import h2.v_2
import h2.x_2

import app.call.ui.i2_2
import app.call.ui.t4_2
import app.call.ui.v3_2

import java.io.IOException

import app.task.coroutine.d0_2
import app.task.coroutine.j2_2

import r1.r0_2

import app.platform.i1_2

import app.layout.c1_2

import app.mcp.DispatchRunnable
import app.core.DisposeAction
import app.component.AgentChatNavigator
import app.wifi.WifiScanReceiver
import app.tools3.ExperimentalFeatureGroup
import app.rn.RNApp
import navhost.ItemContentLambda

/**
 * Nothing is checked when the object is built. If receiver or extra does not match the types the
 * chosen kind casts to, invoke throws ClassCastException.
 */
class SwitchLambda(
    val kind: Int,
    val receiver: Any?,
    val extra: Any?,
) : (Any?) -> Any? {
    /**
     * Fixes kind 24 with the job as receiver and the signal as extra, so on a throwable the signal
     * is cancelled first and the job second.
     */
    constructor(signal: CancellationSignal, job: d2_2) : this(24, job, signal)
    /**
     * Fixes kind 14; the helper argument is not stored, only holder and selectable.
     */
    constructor(helper: e0.p_2, holder: gd.f_2, selectable: u_2) : this(14, holder, selectable)
    override fun invoke(p1: Any?): Any? {
        val result = when (kind) {
            0 -> {
                // The Throwable is cast but never read. The order of steps is: cancel the
                // receiver, call a() on the engine's webSocket if there is one, then clear the
                // field so later readers see null.
                val it = p1 as Throwable
                (receiver as d2_2).cancel(null)
                (extra as VolcTtsEngine2).webSocket?.a()
                (extra as VolcTtsEngine2).webSocket = null
                Unit
            }
            // Three kinds share this body. Android's unregisterReceiver throws when the receiver
            // is not registered, and catching that lets this cleanup run more than once without
            // crashing.
            1, 2, 3 -> {
                val it = p1 as Throwable
                try {
                    (receiver as Context).unregisterReceiver(extra as WifiScanReceiver)
                } catch (e: Exception) {
                    // ignore
                }
                Unit
            }
            4 -> {
                val value = p1 as v_2
                // Forwards the new value only when it is not equal to the receiver's value; an
                // equal value causes no call.
                if (receiver as v_2 != value) {
                    (extra as s1_2).invoke(value)
                }
                Unit
            }
            5 -> {
                val event = (p1 as m1.b_2).a
                // All three conditions must hold before extra.e(null) runs and true is returned,
                // which marks the event as consumed. Any other event returns false.
                if ((receiver as g2_2).a() == v0_2.Selection &&
                    event.keyCode == KeyEvent.KEYCODE_BACK &&
                    m1.c_2.u(event) == 1) {
                    (extra as o1_2).e(null)
                    true
                } else {
                    false
                }
            }
            6 -> {
                var handled = false
                val event = (p1 as m1.b_2).a
                val focus = receiver as c1.f_2
                val device: InputDevice? = event.device
                // Only a non-virtual device that supports source 0x00000201, with u(event) equal
                // to 2, is looked at; otherwise handled stays false. Codes 19, 20, 21 and 22 are
                // tried in that order and map to c(5), c(6), c(3) and c(4), whose result is
                // returned.
                if (device != null && device.supportsSource(0x00000201) && !device.isVirtual &&
                    m1.c_2.u(event) == 2) {
                    if (d1_2.k(19, event)) {
                        handled = (focus as c1.i_2).c(5)
                    } else if (d1_2.k(20, event)) {
                        handled = (focus as c1.i_2).c(6)
                    } else if (d1_2.k(21, event)) {
                        handled = (focus as c1.i_2).c(3)
                    } else if (d1_2.k(22, event)) {
                        handled = (focus as c1.i_2).c(4)
                    } else if (d1_2.k(23, event)) {
                        // Code 23 always reports true, even when the session is null or nothing is
                        // sent.
                        val inputSession = (extra as g2_2).c
                        if (inputSession != null) {
                            val service = (inputSession as i1_2).a
                            // ShowKeyboard is sent only while service.b holds a non-null value.
                            if (service.b.get() as b0_2? != null) {
                                service.a.a(x_2.ShowKeyboard)
                            }
                        }
                        handled = true
                    }
                }
                handled
            }
            7 -> {
                val scope = p1 as d0_2
                val state = receiver as m0.v0_2
                val source = extra as v.k_2
                // Returns a DisposeSwitchLambda of kind 0 built from state and source; the scope
                // argument is not used.
                DisposeSwitchLambda(0, state, source)
            }
            8 -> {
                val it = p1 as Throwable
                val helper = BluetoothHelper
                val context = receiver as Context
                val bondReceiver = extra as BondStateReceiver
                // Same swallow-on-failure unregister as kinds 1 to 3, here for the bond receiver.
                try { context.unregisterReceiver(bondReceiver) } catch (e: Exception) { /* ignore */ }
                Unit
            }
            9 -> {
                val booleanValue = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                val group = extra as ExperimentalFeatureGroup
                val id = group.id
                // Passes HomeListLoader, built from the group id and the new flag, to i0_2.v along
                // with the view model's p0_2.h value. Compared with kind 10, the second argument
                // is null and the last is 3.
                i0_2.v(p0_2.h(viewModel), null, null, HomeListLoader(viewModel, id, booleanValue, null), 3)
                Unit
            }
            10 -> {
                val booleanValue = p1 as Boolean
                val viewModel = receiver as RNAppManagementViewModel
                val app = extra as RNApp
                // Same shape as kind 9, but keyed by app.name, with q0_2.c as the second argument
                // and 2 as the last.
                i0_2.v(
                    p0_2.h(viewModel),
                    q0_2.c,
                    null,
                    SettingsActionCoroutine(viewModel, app.name, booleanValue, null),
                    2
                )
                Unit
            }
            11 -> {
                val mode = p1 as ToolPermissionMode
                @Suppress("UNCHECKED_CAST")
                val onModeChange = receiver as (String, ToolPermissionMode) -> Unit
                // The callback gets the item's name, not the item, along with the chosen mode.
                onModeChange.invoke((extra as ToolUiItem).name, mode)
                Unit
            }
            12 -> {
                val mode = p1 as ToolPermissionMode
                val viewModel = receiver as ToolManagementViewModel
                val category = extra as String
                // Passes mode and category to UpdateToolPermissionLambda through i0_2.v with the
                // same arguments as kind 9.
                i0_2.v(p0_2.h(viewModel), null, null, UpdateToolPermissionLambda(viewModel, mode, category, null), 3)
                Unit
            }
            13 -> {
                val it = p1 as IOException
                val cache = receiver as df.h_2
                val editor = extra as df.c_2
                // editor.c() runs while holding the cache's monitor, so it cannot interleave with
                // other code synchronized on the same cache. The IOException itself is not
                // inspected.
                synchronized(cache) {
                    editor.c()
                }
                Unit
            }
            14 -> {
                val state = p1 as s_2
                val holder = receiver as gd.f_2
                val selectable = extra as u_2
                // The range passed runs from 0 to the length of state.f.a_4.a.k, so it always
                // starts at the beginning.
                e0.p_2.m(holder, selectable, state, 0, state.f.a_4.a.k.length)
                Unit
            }
            15 -> {
                val change = p1 as o1.r_2
                // change.a() runs only when g accepts change.c for the extra value.
                if ((receiver as e0.n_2).g(change.c, extra as e0.v_2)) {
                    change.a()
                }
                Unit
            }
            16 -> {
                // Kinds 16 and 17 make the same call and differ only in the fourth argument:
                // e1.o.x here, k0_2.I below.
                r1.q0_2.j(p1 as r1.q0_2, receiver as r0_2, 0, 0, (extra as e1.o).x, 4)
                Unit
            }
            17 -> {
                r1.q0_2.j(p1 as r1.q0_2, receiver as r0_2, 0, 0, (extra as k0_2).I, 4)
                Unit
            }
            18 -> {
                val options = p1 as g0
                val navController = extra as c0_2
                // e and f are reset to 0 before the destination type is checked, so a destination
                // that is not a z_2 still gets them cleared.
                options.a.e = 0
                options.a.f = 0
                val destination = receiver as e4.x_2
                if (destination is z_2) {
                    val destinationConst = e4.x_2.r
                    // Each pass re-reads the current entry from navController.g.l() and compares
                    // its destination's l with the next element of a0(destination). The first
                    // match leaves options untouched. If no element matches, options.d is set from
                    // the graph's start chain, with f false and g true.
                    val iterator: Iterator<*> = bg.e_2.a0(destination).iterator()
                    var current: e4.x_2?
                    var currentDestination: e4.x_2?
                    // Pop up to the start destination unless the hierarchy contains the current entry's parent
                    while (true) {
                        if (iterator.hasNext()) {
                            current = iterator.next() as e4.x_2
                            val entry = navController.g.l() as e4.k_2?
                            currentDestination = entry?.l
                            if (current != currentDestination?.l) {
                                continue
                            }
                            break
                        } else {
                            val graphConst = z_2.w
                            val graph = navController.c
                                ?: throw IllegalStateException("You must call setGraph() before calling getGraph()")
                            // Starts from graph.k(graph.t, true), builds a chain with next, and
                            // takes its last element, whose p goes into options.d.
                            val start = graph.k(graph.t, true)
                            val next = e4.b_2.r
                            val chain = ae.l_2.S(start, next)
                            val last = ae.l_2.T(chain) as e4.x_2
                            options.d = last.p
                            options.f = false
                            options.g = true
                            break
                        }
                    }
                }
                Unit
            }
            19 -> {
                val it = p1 as Throwable
                (receiver as ee.d_2).k.removeCallbacks(extra as DispatchRunnable)
                Unit
            }
            20 -> {
                val scope = p1 as d0_2
                val navController = receiver as c0_2
                val owner = extra as androidx.lifecycle.w_2
                val observer: e4.m_2 = navController.s
                // The shared observer moves only when the owner changes: it is removed from the
                // previous owner's lifecycle, the owner is stored, and the observer is added to
                // the new lifecycle. Passing the same owner again does not register it twice.
                if (owner != navController.o) {
                    val previous = navController.o
                    if (previous != null) {
                        val lifecycle = previous.getLifecycle()
                        lifecycle?.b(observer)
                    }
                    navController.o = owner
                    owner.getLifecycle().a(observer)
                }
                f4.o()
            }
            21 -> {
                val scope = p1 as d0_2
                val state = receiver as j2_2
                val navState = extra as f4.i_2
                // Same as kind 7, but builds a DisposeSwitchLambda of kind 2.
                DisposeSwitchLambda(2, state, navState)
            }
            22 -> {
                val callback = p1 as Function1<*, *>
                val resolver = receiver as g2.e_2
                val adapter: Any? = resolver.d
                val request = extra as g2.q_2
                val family = request.a
                val loader = resolver.e.k as g2.o
                val style = request.c
                val weight = request.b
                var loaded: r_2? = null
                run load@{
                    val typeface: Typeface
                    // A null family or a g2.b_2 uses d(weight, style), and a g2.l_2 uses e(family,
                    // weight, style). Any other family type leaves loaded null, so the branch
                    // throws.
                    if (family == null || family is g2.b_2) {
                        typeface = loader.d(weight, style)
                    } else if (family is g2.l_2) {
                        typeface = loader.e(family, weight, style)
                    } else {
                        return@load
                    }
                    loaded = r_2(typeface)
                }
                loaded ?: throw IllegalStateException("Could not load font")
            }
            23 -> {
                val loaded = p1 as r_2
                val cache = receiver as e5.c_2
                val lock = cache.k as ha.o
                val request = extra as g2.q_2
                // Under the cache's lock, a result whose l is true is stored with e(request,
                // loaded); otherwise h(request) is called for that request.
                synchronized(lock) {
                    if (loaded.l) {
                        (cache.l as f2.b_2).e(request, loaded)
                    } else {
                        (cache.l as f2.b_2).h(request)
                    }
                }
                Unit
            }
            24 -> {
                val it = p1 as Throwable
                (extra as CancellationSignal).cancel()
                (receiver as d2_2).cancel(null)
                Unit
            }
            25 -> {
                val scope = p1 as d0_2
                @Suppress("UNCHECKED_CAST")
                val listener = i2_2(receiver as View, extra as () -> Unit)
                DisposeAction(4, listener)
            }
            26 -> {
                val scope = p1 as d0_2
                val popup = receiver as j0.g3_2
                // The popup is added to popup.w with layout x before h(extra) runs; a
                // DisposeAction of kind 5 wrapping the popup is returned.
                popup.w.addView(popup, popup.x)
                popup.h(extra as n2.l_2)
                DisposeAction(5, popup)
            }
            27 -> {
                val drawScope = p1 as g1.d_2
                // The first f0 call gets center minus half the stroke: if b0 gives 20 for
                // trackSize / 2 and 4 for the stroke, it gets 20 - 2 = 18.
                val strokeWidth = drawScope.b0(t4_2.c)
                val colorState = receiver as j2_2
                val color = (colorState.getValue() as t_2).a
                val trackSize = l0.s_2.c
                val divisor = 2f
                val center = drawScope.b0(trackSize / divisor)
                val halfStroke = strokeWidth / divisor
                g1.d_2.f0(drawScope, color, center - halfStroke, 0L, g1.h_2(0, strokeWidth, 0.0f, 0, 30), 108)
                val widthState = extra as j2_2
                // The second draw is skipped when the width state's k is zero or negative.
                if ((widthState.getValue() as n2.e_2).k.compareTo(0f) > 0) {
                    g1.d_2.f0(
                        drawScope,
                        (colorState.getValue() as t_2).a,
                        drawScope.b0((widthState.getValue() as n2.e_2).k) - halfStroke,
                        0L,
                        g1.g_2.a,
                        108
                    )
                }
                Unit
            }
            28 -> {
                val insets = p1 as c1_2
                val state = receiver as v3_2
                val base = extra as c1_2
                // Every call combines the fixed base with the new insets and writes the result to
                // state.a.
                val combined = w.x_2(base, insets)
                state.a.setValue(combined)
                Unit
            }
            else -> {
                // Reached by every kind outside 0 to 28, including negative ones. The list is read
                // once, and its size, the key and content-type lookups (ListIndexLambda kinds 5
                // and 6) and the item content are passed to listScope.b.
                val listScope = p1 as x.d_2
                val items = (receiver as j2_2).getValue() as List<*>
                val navigator = extra as AgentChatNavigator
                val size = items.size
                val key = ListIndexLambda(items, 5)
                val contentType = ListIndexLambda(items, 6)
                val content = ItemContentLambda(1, items, navigator)
                listScope.b(size, key, contentType, u0.a_2(content, true, -632812321))
                Unit
            }
        }
        return result
    }
}
