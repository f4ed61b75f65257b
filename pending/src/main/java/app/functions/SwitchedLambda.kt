/*
 * Zero-argument function whose behaviour is picked by `tag` at each call, with `value` as the one
 * input that each branch casts to the type it needs. Most tags make a single call or set a single
 * field on that input. Tag 5 runs a three-phase pass over three node sets held by the cast
 * manager: properties nodes first, then event nodes, then target nodes. Each phase empties its set
 * before the next starts. A `value` of the wrong type for its tag throws ClassCastException, and
 * any tag above 28 falls through to the final branch.
 */
package app.functions

import android.util.Log
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.b1_2
import androidx.lifecycle.o0_2
import androidx.lifecycle.r0_2

import app.assistant.MiJiaAssistantClient
import app.callagent.VolcTtsEngine
import app.daldelix.PreGenerateOutputProcessor
import app.tools.TextToSpeechTool

import app.ui.compose2.d2_2

import c1.s_2

import c2.v_2

import h2.z_2

import i1.k0_2

import app.call.ui.e6_2
import app.call.ui.l5_2
import app.call.ui.p6_2
import app.call.ui.u6_2
import app.call.ui.z5_2

import java.security.cert.X509Certificate

import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.coroutines.resume
import kotlin.jvm.internal.Lambda

import app.auth3.u0_2

class SwitchedLambda(val tag: Int, val value: Any?) : Lambda<Any?>(0), () -> Any? {
    /**
     * Wraps a block as tag 3, so invoking this function runs the block and expects a List back.
     */
    constructor(block: () -> Any?) : this(3, block)

    override fun invoke(): Any? = when (tag) {
        0 -> value
        1 -> {
            // The key string passed to `e` below is a literal, and the result is cast to r0_2, so
            // it must be of that type.
            val owner = value as b1_2
            u5.b_2(owner, o0_2())
                .e(r0_2::class.java, "androidx.lifecycle.internal.SavedStateHandlesVM") as r0_2
        }
        2 -> {
            val paragraph = value as b2.b_2
            d2.a_2(paragraph.a.q.textLocale, paragraph.d.c.text)
        }
        3 -> {
            // A SSLPeerUnverifiedException thrown by the block becomes an empty list. Other
            // exceptions, and a non-List result (as a ClassCastException), still propagate to the
            // caller.
            try {
                @Suppress("UNCHECKED_CAST")
                (value as () -> Any?)() as List<*>
            } catch (e: SSLPeerUnverifiedException) {
                emptyList<Any?>()
            }
        }
        4 -> d2_2(value as u0_2, 0.0f)
        5 -> {
            // Refreshes focus state for invalidated focus properties, focus event and focus target nodes.
            val manager = value as u5.j
            // The three sets come from the manager itself and are emptied in place, so anything
            // queued on them is consumed by this pass. Phase 1 fills `focusTargetNodes`, which
            // phases 2 and 3 then read, so the phase order cannot be swapped.
            val focusPropertiesNodes = manager.d as LinkedHashSet<*>
            val focusEventNodes = manager.c as LinkedHashSet<*>
            @Suppress("UNCHECKED_CAST")
            val focusTargetNodes = manager.b as LinkedHashSet<c1.u_2>

            // Phase 1: for each queued properties node, every c1.u_2 reachable from its own node
            // and from its children is added to `focusTargetNodes`.
            for (entry in focusPropertiesNodes) {
                val node = (entry as c1.m_2) as y0.n_2
                var current: y0.n_2? = node.k
                // The walk runs only when `w_3` is set on the starting node; otherwise this entry
                // contributes nothing.
                if (current.w_3) {
                    var branches: o0.f_2<y0.n_2>? = null
                    while (current != null) {
                        if (current is c1.u_2) {
                            focusTargetNodes.add(current)
                        } else if ((current.m and 0x400) != 0 && current is t1.m_2) {
                            // Walks the `y`/`p` delegate chain and counts delegates whose `m` has
                            // bit 0x400. For one match, `current` becomes that delegate and the
                            // loop re-examines it. For two or more, `current` and every match are
                            // pushed onto `branches` to be visited in turn.
                            var delegate: y0.n_2? = current.y
                            var count = 0
                            while (delegate != null) {
                                if ((delegate.m and 0x400) != 0) {
                                    if (++count == 1) {
                                        current = delegate
                                    } else {
                                        if (branches == null) {
                                            branches = o0.f_2(arrayOfNulls<y0.n_2>(16))
                                        }
                                        if (current != null) {
                                            branches.c(current)
                                            current = null
                                        }
                                        branches.c(delegate)
                                    }
                                }
                                delegate = delegate.p
                            }
                            // With exactly one matching delegate, the loop restarts on it without
                            // consulting `branches`.
                            if (count == 1) {
                                continue
                            }
                        }
                        // The next node is whatever t1.f_2.f returns for `branches`; a null result
                        // ends the walk.
                        current = t1.f_2.f(branches)
                    }
                    val root = node.k
                    if (!root.w_3) {
                        // Child traversal requires `w_3` on the root; a detached root fails fast
                        // with this message instead of walking stale links.
                        throw IllegalStateException("visitChildren called on an unattached node")
                    }
                    val stack = o0.f_2(arrayOfNulls<y0.n_2>(16))
                    val child = root.p
                    if (child == null) {
                        // A root with no `p` link is handed to t1.f_2.b together with the stack;
                        // otherwise the single child seeds the stack.
                        t1.f_2.b(stack, root)
                    } else {
                        stack.c(child)
                    }
                    while (stack.l()) {
                        var next: y0.n_2? = stack.n(stack.m - 1) as y0.n_2
                        // A node whose `n` lacks bit 0x400 is expanded via t1.f_2.b and not
                        // examined itself.
                        if ((next.n and 0x400) == 0) {
                            t1.f_2.b(stack, next)
                            continue
                        }
                        // Follows the `p` chain to the first node whose `m` has bit 0x400 and
                        // expands its delegate tree with the same rules as above. The `break`
                        // stops the chain there, so nodes further along it are not visited from
                        // this entry.
                        while (next != null) {
                            if ((next.m and 0x400) != 0) {
                                var nested: o0.f_2<y0.n_2>? = null
                                while (next != null) {
                                    if (next is c1.u_2) {
                                        focusTargetNodes.add(next)
                                    } else if ((next.m and 0x400) != 0 && next is t1.m_2) {
                                        var delegate: y0.n_2? = next.y
                                        var count = 0
                                        while (delegate != null) {
                                            if ((delegate.m and 0x400) != 0) {
                                                if (++count == 1) {
                                                    next = delegate
                                                } else {
                                                    if (nested == null) {
                                                        nested = o0.f_2(arrayOfNulls<y0.n_2>(16))
                                                    }
                                                    if (next != null) {
                                                        nested.c(next)
                                                        next = null
                                                    }
                                                    nested.c(delegate)
                                                }
                                            }
                                            delegate = delegate.p
                                        }
                                        if (count == 1) {
                                            continue
                                        }
                                    }
                                    next = t1.f_2.f(nested)
                                }
                                break
                            }
                            next = next.p
                        }
                    }
                }
            }
            // Cleared only after every properties entry is processed, because the loop above
            // iterates this set.
            focusPropertiesNodes.clear()

            // Collects targets that were both queued and found under an event node, so that phase
            // 3 notifies them even when their state did not change.
            val invalidatedTargets: MutableSet<c1.u_2> = LinkedHashSet()
            // Phase 2: each event node's state is recomputed from the focus targets found under
            // it.
            for (entry in focusEventNodes) {
                val eventNode = entry as c1.d_2
                val node = eventNode as y0.n_2
                var current: y0.n_2? = node.k
                // An event node whose starting node lacks `w_3` is set to Inactive at once, and
                // its subtree is not searched.
                if (!current.w_3) {
                    eventNode.n0(s_2.Inactive)
                    continue
                }
                // `shouldUpdate` turns false when any target found is itself queued; the event
                // node is then left alone here and its target is recorded for phase 3.
                var shouldUpdate = true
                var focusTarget: c1.u_2? = null
                var branches: o0.f_2<y0.n_2>? = null
                var hasMultipleTargets = false
                while (current != null) {
                    if (current is c1.u_2) {
                        // Any target after the first marks the node as having several targets;
                        // `focusTarget` ends up as the last one visited.
                        if (focusTarget != null) {
                            hasMultipleTargets = true
                        }
                        if (focusTargetNodes.contains(current)) {
                            invalidatedTargets.add(current)
                            shouldUpdate = false
                        }
                        focusTarget = current
                    } else if ((current.m and 0x400) != 0 && current is t1.m_2) {
                        var delegate: y0.n_2? = current.y
                        var count = 0
                        while (delegate != null) {
                            if ((delegate.m and 0x400) != 0) {
                                if (++count == 1) {
                                    current = delegate
                                } else {
                                    if (branches == null) {
                                        branches = o0.f_2(arrayOfNulls<y0.n_2>(16))
                                    }
                                    if (current != null) {
                                        branches.c(current)
                                        current = null
                                    }
                                    branches.c(delegate)
                                }
                            }
                            delegate = delegate.p
                        }
                        if (count == 1) {
                            continue
                        }
                    }
                    current = t1.f_2.f(branches)
                }
                // Same child traversal as phase 1, but each target found updates the event
                // bookkeeping instead of being queued.
                val root = node.k
                if (!root.w_3) {
                    throw IllegalStateException("visitChildren called on an unattached node")
                }
                val stack = o0.f_2(arrayOfNulls<y0.n_2>(16))
                val child = root.p
                if (child == null) {
                    t1.f_2.b(stack, root)
                } else {
                    stack.c(child)
                }
                while (stack.l()) {
                    var next: y0.n_2? = stack.n(stack.m - 1) as y0.n_2
                    if ((next.n and 0x400) == 0) {
                        t1.f_2.b(stack, next)
                        continue
                    }
                    while (next != null) {
                        if ((next.m and 0x400) != 0) {
                            var nested: o0.f_2<y0.n_2>? = null
                            while (next != null) {
                                if (next is c1.u_2) {
                                    if (focusTarget != null) {
                                        hasMultipleTargets = true
                                    }
                                    if (focusTargetNodes.contains(next)) {
                                        invalidatedTargets.add(next)
                                        shouldUpdate = false
                                    }
                                    focusTarget = next
                                } else if ((next.m and 0x400) != 0 && next is t1.m_2) {
                                    var delegate: y0.n_2? = next.y
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.m and 0x400) != 0) {
                                            if (++count == 1) {
                                                next = delegate
                                            } else {
                                                if (nested == null) {
                                                    nested = o0.f_2(arrayOfNulls<y0.n_2>(16))
                                                }
                                                if (next != null) {
                                                    nested.c(next)
                                                    next = null
                                                }
                                                nested.c(delegate)
                                            }
                                        }
                                        delegate = delegate.p
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                next = t1.f_2.f(nested)
                            }
                            break
                        }
                        next = next.p
                    }
                }
                // State choice: two or more targets defer to a_2.H(eventNode); exactly one target
                // uses its F0(), or Inactive when that is null; none gives Inactive. For example,
                // a single target whose F0() is null yields Inactive.
                if (shouldUpdate) {
                    val focusState: s_2
                    if (hasMultipleTargets) {
                        focusState = android.support.v4.media.session.a_2.H(eventNode)
                    } else if (focusTarget != null) {
                        focusState = focusTarget.F0() ?: s_2.Inactive
                    } else {
                        focusState = s_2.Inactive
                    }
                    eventNode.n0(focusState)
                }
            }
            focusEventNodes.clear()

            // Phase 3: each attached queued target runs G0. It goes to a_2.O when F0() differs
            // before and after G0, or when phase 2 recorded it; unattached targets are skipped
            // entirely.
            for (target in focusTargetNodes) {
                if (target.w_3) {
                    val previousState = target.F0()
                    target.G0()
                    if (previousState == target.F0() && !invalidatedTargets.contains(target)) {
                        continue
                    }
                    android.support.v4.media.session.a_2.O(target)
                }
            }
            // Both sets are emptied so the next pass starts from nothing; `invalidatedTargets` is
            // local and discarded anyway.
            focusTargetNodes.clear()
            invalidatedTargets.clear()

            // Asserts that all three manager queues are empty on return; otherwise an
            // IllegalStateException is thrown with these messages.
            check(focusPropertiesNodes.isEmpty()) { "Unprocessed FocusProperties nodes" }
            check(focusEventNodes.isEmpty()) { "Unprocessed FocusEvent nodes" }
            check(focusTargetNodes.isEmpty()) { "Unprocessed FocusTarget nodes" }
            Unit
        }
        6 -> {
            val node = value as c1.u_2
            node.E0()
            Unit
        }
        // Passes the input's `c` field to c2.g_2 and returns its result.
        7 -> c2.g_2((value as v_2).c)
        8 -> {
            val node = value as d0.n_2

            // The state value is cleared before the three t1.f_2 calls run on the node; the branch
            // always returns true.
            node.L.value = null
            t1.f_2.u(node)
            t1.f_2.t(node)
            t1.f_2.s(node)

            true
        }
        9 -> {
            val node = value as d0.q_2

            // Same steps as tag 8, for a d0.q_2 node and its `H` state.
            node.H.value = null
            t1.f_2.u(node)
            t1.f_2.t(node)
            t1.f_2.s(node)

            true
        }
        10 -> {
            Log.d("TextToSpeechTool", "Stop requested via ToolStopController")
            ((value as TextToSpeechTool).engine as VolcTtsEngine).stop()
            Unit
        }
        11 -> u9.a_2.t((value as e0.r_2).a())
        12 -> (value as Array<*>).iterator()
        13 -> {
            // The `!!` throws NullPointerException when `e` is null. Each entry of `a()` is cast
            // to X509Certificate, so any other certificate type throws.
            val handshake = (value as ff.m_2).e!!
            handshake.a().map { it as X509Certificate }
        }
        14 -> {
            (value as PreGenerateOutputProcessor).stopped = true
            Unit
        }
        15 -> {
            val view = (value as u5.b_2).b as View
            // The literal "input_method" is the service name for InputMethodManager; a null result
            // makes the cast throw.
            view.context.getSystemService("input_method") as InputMethodManager
        }
        // The second argument is `fullEditor` set to false, creating a basic connection targeting
        // view `a`.
        16 -> BaseInputConnection((value as z_2).a, false)
        17 -> {
            val state = (value as i0.a_2).s
            // Flips the stored Boolean; a null or non-Boolean value throws on the cast.
            state.value = !(state.value as Boolean)
            Unit
        }
        18 -> {
            val item = value as k0_2
            val index = item.k
            val counter = item.h
            // The counter advances only when this item's `k` equals the counter's current `d()`.
            // For example, with k = 3 and d() = 3, g receives 4; with k = 2, nothing happens, so
            // repeated calls from the same item advance the counter at most once.
            if (index == counter.d()) {
                counter.g(counter.d() + 1)
            }
            Unit
        }
        19 -> {
            val source = value as i4.u_2
            // The key read from the source is passed back into the source's own `a`, which must be
            // an i4.p_2.
            val key = source.d()
            (source.a as i4.p_2).d(key)
        }
        20 -> {
            (value as a0.b_2).invoke()
            true
        }
        21 -> {
            val sheetState = value as l5_2
            // Throws IllegalArgumentException with this message when `c` is null; otherwise
            // `b0(125)` on it is the result.
            val density = requireNotNull(sheetState.c) {
                "SheetState did not have a density attached. Are you using SheetState with " +
                    "BottomSheetScaffold or ModalBottomSheet component?"
            }
            density.b0(125)
        }
        22 -> {
            (value as z5_2).s.value as Boolean
            Unit
        }
        23 -> {
            val continuation = (value as e6_2).b
            // Resumes with Dismissed only when `v()` is true; the branch returns true in both
            // cases.
            if (continuation.v()) continuation.resume(p6_2.Dismissed)
            true
        }
        24 -> (value as u6_2).a.b0(androidx.compose.material3.a_2.a)
        25 -> {
            Log.d("MiJiaAssistantClient", "Cancelling SSE connection")
            // The log line is written before `d()` is called on the client's `call`, which must be
            // an ff.j.
            val call = (value as MiJiaAssistantClient).call as ff.j
            call.d()
            Unit
        }
        26 -> {
            val popup = value as k0.j
            // True only when both `y` and `z` hold non-null values.
            popup.y.value != null && popup.z.value != null
        }
        27 -> {
            val holder = value as l2.b_2
            val sizeState = holder.m
            // Yields null when the size's `a` equals d1.f_2.c or d1.f_2.e accepts it; otherwise
            // the result is `k.b(a)`. `sizeState.value` is read afresh at each use.
            if ((sizeState.value as d1.f_2).a == d1.f_2.c || d1.f_2.e((sizeState.value as d1.f_2).a)) {
                null
            } else {
                holder.k.b((sizeState.value as d1.f_2).a)
            }
        }
        28 -> {
            c1.f_2.a(value as c1.f_2)
            Unit
        }
        else -> (value as x.u_2).j().j
    }
}
