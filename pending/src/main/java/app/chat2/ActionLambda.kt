/*
 * Runs one of thirty zero-argument actions chosen by switchId, and each branch first casts the
 * single captured value to the type that branch expects. The branches group elements into
 * insertion-ordered sets, resume a waiting continuation under a lock, build a database helper,
 * register a file path in a static set, check a file extension, flush pending node lists, search a
 * node tree for the first matching target and reset child layout bookkeeping around a layout run.
 * Both fields are fixed at construction, so every call on one instance takes the same branch. A
 * captured value of the wrong type for the switchId fails at the first cast with
 * ClassCastException.
 */
package app.chat2

import app.chat.ui.MultiLambda
import app.chat.ui.ToolbarState
import app.events.SwitchingSuspendLambda
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import java.io.File
import kotlin.jvm.internal.Lambda

/**
 * The Lambda arity of 0 matches Function0. switchId values 0 to 28 each select their own branch,
 * and any other value falls through to the else branch.
 */
class ActionLambda(@JvmField val switchId: Int, @JvmField val captured: Any?) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        when (switchId) {
            0 -> {
                val launcher = captured as c.l_2
                // A new request is built on each call, so the field set below never leaks between
                // launches.
                val request = e.k_2()
                request.a = f.c_2.a
                launcher.a(request)
                return Unit
            }

            1 -> {
                val from = (captured as m0.f1_2).a
                // A HashMap of LinkedHashSet keeps each group in the order the elements came, and
                // an element added twice to one group is stored once.
                val to = HashMap<Any?, LinkedHashSet<Any?>>()
                for (item in from) {
                    val element = item as m0.m0_2
                    // When b is set, the key combines a and b. For example, elements (a=X, b=null)
                    // and (a=X, b=Y) land in two groups, keyed X and the combined (X, Y).
                    val key: Any = element.b?.let { m0.l0_2(element.a, it) } ?: element.a
                    to.getOrPut(key) { LinkedHashSet() }.add(element)
                }
                return to
            }

            2 -> {
                val recomposer = captured as m0.p1_2
                val continuationToResume: de.j?
                synchronized(recomposer.b) {
                    // The continuation is taken and the shutdown state is checked while holding
                    // recomposer.b, so both reads see the same state.
                    continuationToResume = recomposer.s()
                    // Any state that compares at or before ShuttingDown throws instead of handing
                    // out a continuation, and recomposer.d goes into the exception.
                    if ((recomposer.r.value as m0.m1_2).compareTo(m0.m1_2.ShuttingDown) <= 0) throw de.i0_2.a("Recomposer shutdown; frame clock awaiter will never resume", recomposer.d)
                }
                // Resuming after the synchronized block ends means the resumed code never runs
                // while recomposer.b is held. A null result means nothing was waiting.
                if (continuationToResume != null) (continuationToResume as de.k_2).resumeWith(Unit)
                return Unit
            }

            3 -> {
                (captured as ToolbarState).onSelectAll()
                return Unit
            }

            4 -> {
                return (captured as n1.d_2).c
            }

            5 -> {
                return (captured as n1.g_2).E0()
            }

            6 -> {
                val helperState = captured as o4.i_2
                val context = helperState.k
                val dbName = helperState.l
                // The noBackupFilesDir path is used only when a name exists and flag n is set. For
                // example, name "app.db" becomes "<noBackupFilesDir>/app.db", while a null name
                // takes the else path unchanged.
                if (dbName != null && helperState.n) {
                    val noBackupRoot = File(context.noBackupFilesDir, dbName)
                    // Both paths apply the same write-ahead-logging setting q to the new helper
                    // before returning it.
                    return o4.h_2(context, noBackupRoot.absolutePath, o4.c_2(), helperState.m, helperState.o)
                        .apply { setWriteAheadLoggingEnabled(helperState.q) }
                } else {
                    return o4.h_2(context, helperState.l, o4.c_2(), helperState.m, helperState.o)
                        .apply { setWriteAheadLoggingEnabled(helperState.q) }
                }
            }

            7 -> {
                val serializer = captured as oe.e_2
                // The descriptor is named with the serial name
                // "kotlinx.serialization.Polymorphic", and its elements are built by
                // MultiLambda(4, serializer).
                return qe.b_2(
                    lf.l_2.g(
                        "kotlinx.serialization.Polymorphic",
                        qe.c_2.i,
                        arrayOfNulls<qe.g_2>(0),
                        MultiLambda(4, serializer),
                    ),
                    serializer.a,
                )
            }

            8 -> {
                // Only element 0 is read, so an empty list throws IndexOutOfBoundsException.
                return ((captured as ArrayList<*>)[0] as zd.o).e()
            }

            9 -> {
                val owner = captured as p5.g_2
                return de.i0_2.z(jd.j.k, SwitchingSuspendLambda(owner, null, 12)) as g6.b_2
            }

            10 -> {
                return (captured as q2.m_2).invoke()
            }

            11 -> {
                // The file comes from the k supplier on each call, and registration is keyed on
                // its absolutePath string rather than on the File object.
                val file = (captured as q3.w_2).k.invoke() as File
                val absolutePath = file.absolutePath
                // The set t and the lock u are static on q3.w_2, so the check and the add below
                // form one step across all instances.
                synchronized(q3.w_2.u) {
                    val activeFiles = q3.w_2.t
                    // A path that is already in the set throws, so a second registration for the
                    // same file fails on its first use.
                    if (activeFiles.contains(absolutePath)) {
                        throw IllegalStateException(("There are multiple DataStores active for the same file: " + file + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore\'s active on the same file (by confirming that the scope is cancelled).").toString())
                    }
                    // This branch only ever adds paths. The set keeps a path until code elsewhere
                    // removes it.
                    activeFiles.add(absolutePath)
                }
                return file
            }

            12 -> {
                val descriptor = captured as qe.h_2
                return se.b1_2.f(descriptor, descriptor.j)
            }

            13 -> {
                val layoutState = (captured as r1.a1_2).a()
                val layoutNode = layoutState.k
                val currentCount = (layoutNode.o() as o0.c_2).k.m
                // Work happens only when the stored count x no longer matches the node's current
                // child count. For example, x = 3 with 4 children marks every entry.
                if (layoutState.x != currentCount) {
                    for (entry in layoutState.p.entries) (entry.value as r1.v_2).d = true
                    // P runs only when the J.d flag is not already set.
                    if (!layoutNode.J.d) androidx.compose.ui.node.a_2.P(layoutNode, false, 3)
                }
                return Unit
            }

            14 -> {
                val popup = captured as r2.q_2
                return (r2.q_2.h(popup) != null && popup.getPopupContentSize_bOM6tXw() != null)
            }

            15 -> {
                val scope = captured as de.e0_2
                return s.d_2.m(scope.getCoroutineContext())
            }

            16 -> {
                val manager = captured as s1.d_2
                val pendingNodeKeys = manager.c
                val pendingNodes = manager.b
                val pendingLayoutNodeKeys = manager.e
                // f is cleared before processing, so any request queued while this runs sets it
                // again.
                manager.f = false
                val nodesToUpdate = HashSet<t1.c_2>()
                val pendingLayoutNodes = manager.d
                val layoutNodeCount = pendingLayoutNodes.m
                if (layoutNodeCount > 0) {
                    val items = pendingLayoutNodes.k
                    var index = 0
                    do {
                        val layoutNode = items[index] as androidx.compose.ui.node.a_2
                        // The key vectors are read at the same index as the node vectors, so each
                        // key vector must be at least as long as its node vector.
                        val key = pendingLayoutNodeKeys.k[index] as s1.h_2
                        val head = layoutNode.I.f as y0.n_2
                        // Nodes whose w_3 flag is unset are skipped, but they are still dropped
                        // when the vectors are cleared.
                        if (head.w_3) {
                            s1.d_2.b(head, key, nodesToUpdate)
                        }
                        index++
                    } while (index < layoutNodeCount)
                }
                // Both vectors in each pair are cleared together, which keeps node and key indexes
                // aligned for the next batch.
                pendingLayoutNodes.g()
                pendingLayoutNodeKeys.g()
                val nodeCount = pendingNodes.m
                if (nodeCount > 0) {
                    val items = pendingNodes.k
                    var index = 0
                    do {
                        val node = items[index] as t1.c_2
                        val key = pendingNodeKeys.k[index] as s1.h_2
                        if (node.w_3) {
                            s1.d_2.b(node, key, nodesToUpdate)
                        }
                        index++
                    } while (index < nodeCount)
                }
                pendingNodes.g()
                pendingNodeKeys.g()
                // Collecting into a HashSet means a node reached from several entries gets G0
                // called once.
                for (node in nodesToUpdate) {
                    node.G0()
                }
                return Unit
            }

            17 -> {
                val owner = captured as se.y0_2
                return lf.l_2.g("kotlin.Unit", qe.j.l, arrayOfNulls<qe.g_2>(0), kotlin.jvm.internal.y_2(2, owner))
            }

            18 -> {
                val node = captured as t.d_2
                // A true flag returns true at once, without walking the view hierarchy.
                if (!(node.c(androidx.compose.foundation.gestures.a_2.c) as Boolean)) {
                    t.v_2.b
                    var parent: ViewParent? = (t1.f_2.p(node, u1.s0_2.f) as View).parent
                    while (true) {
                        // The walk ends with false at the root or at the first parent that is not
                        // a ViewGroup.
                        if (parent == null || parent !is ViewGroup) return false
                        // Any ancestor ViewGroup that delays child pressed state is enough to
                        // return true.
                        if (parent.shouldDelayChildPressedState()) break
                        parent = parent.parent
                    }
                }
                return true
            }

            19 -> {
                val focusNode: y0.n_2 = captured as t.h0
                val direction = c1.k_2.o
                // Phase one starts at focusNode.k. When current runs out (null), phase two
                // searches the children.
                var current: y0.n_2? = focusNode.k
                var stack: o0.f_2? = null
                var result = false
                // Checks the node's own delegates first, then walks its children for the first 0x400 node.
                while (true) {
                    if (current == null) {
                        val root = focusNode.k
                        // The child walk requires an attached root and throws if w_3 is unset.
                        if (!root.w_3) throw IllegalStateException("visitChildren called on an unattached node")
                        // The vector starts with room for 16 entries. Entries are popped from the
                        // end, so the search is depth first.
                        val branches = o0.f_2(arrayOfNulls<y0.n_2>(16))
                        val child = root.p
                        // Without a direct child p, t1.f_2.b fills the vector from the root
                        // instead.
                        if (child == null) {
                            t1.f_2.b(branches, root)
                        } else branches.c(child)
                        children@ while (branches.l()) {
                            val popped = branches.n(branches.m - 1) as y0.n_2
                            // A subtree whose aggregate n lacks the 0x400 bit is not inspected
                            // itself, and only its children are pushed.
                            if ((popped.n and 0x400) == 0) {
                                t1.f_2.b(branches, popped)
                                continue
                            }
                            var node: y0.n_2? = popped
                            while (node != null) {
                                // Along the p chain, only a node whose own m has the 0x400 bit
                                // starts the delegate search.
                                if ((node.m and 0x400) != 0) {
                                    var pending: o0.f_2? = null
                                    while (node != null) {
                                        if (node is c1.u_2) {
                                            // The first c1.u_2 found decides the result and ends
                                            // the whole child search. If none is found, result
                                            // stays false.
                                            result = if (node.E0().a) bg.e_2.j0(node) else lf.d_2.o(node, 7, direction)
                                            break@children
                                        }
                                        if ((node.m and 0x400) != 0 && node is t1.m_2) {
                                            var matches = 0
                                            var delegate = node.y
                                            while (delegate != null) {
                                                if ((delegate.m and 0x400) != 0) {
                                                    // A single matching delegate is followed directly. A
                                                    // second match moves both the held node and the new
                                                    // delegate into pending.
                                                    matches++
                                                    if (matches == 1) {
                                                        node = delegate
                                                    } else {
                                                        if (pending == null) {
                                                            pending = o0.f_2(arrayOfNulls<y0.n_2>(16))
                                                        }
                                                        if (node != null) {
                                                            pending.c(node)
                                                            node = null
                                                        }
                                                        pending.c(delegate)
                                                    }
                                                }
                                                delegate = delegate.p
                                            }
                                            // Exactly one match loops again on that delegate
                                            // without touching pending.
                                            if (matches == 1) {
                                                continue
                                            }
                                        }
                                        // node becomes whatever t1.f_2.f returns for pending. A
                                        // null ends this chain and falls through to the break.
                                        node = t1.f_2.f(pending)
                                    }
                                    break
                                }
                                node = node.p
                            }
                        }
                        break
                    }
                    val target = current
                    // Phase one stops as soon as current is itself a c1.u_2.
                    if (target !is c1.u_2) {
                        // Only a t1.m_2 carrying the 0x400 bit has its delegate chain y expanded.
                        // Any other node goes straight to the stack.
                        if ((target.m and 0x400) != 0 && target is t1.m_2) {
                            var matches = 0
                            var delegate = target.y
                            while (delegate != null) {
                                if ((delegate.m and 0x400) != 0) {
                                    matches++
                                    if (matches == 1) {
                                        current = delegate
                                    } else {
                                        if (stack == null) {
                                            stack = o0.f_2(arrayOfNulls<y0.n_2>(16))
                                        }
                                        if (current != null) {
                                            stack.c(current)
                                            current = null
                                        }
                                        stack.c(delegate)
                                    }
                                }
                                delegate = delegate.p
                            }
                            // One match continues with that delegate. With zero or several
                            // matches, current comes from the stack.
                            if (matches == 1) continue
                        }
                        current = t1.f_2.f(stack)
                        continue
                    }
                    // A truthy E0().a chooses j0, and otherwise o is called with 7 and the
                    // direction from c1.k_2.o.
                    result = if (target.E0().a) bg.e_2.j0(target) else lf.d_2.o(target, 7, direction)
                    break
                }
                return result
            }

            20 -> {
                val layoutDelegate = (captured as androidx.compose.ui.node.a_2).J
                // The measure delegate flag is always set, and the lookahead flag is set only when
                // a lookahead delegate exists.
                layoutDelegate.o.F = true
                val lookaheadDelegate = layoutDelegate.p
                if (lookaheadDelegate != null) lookaheadDelegate.B = true
                return Unit
            }

            21 -> {
                val measureDelegate = captured as t1.l0_2
                val layoutDelegate = measureDelegate.O
                val layoutNode = layoutDelegate.a
                // k is reset to 0 before the passes over the children.
                layoutDelegate.k = 0
                val firstChildren = layoutDelegate.a.u()
                val firstCount = firstChildren.m
                if (firstCount > 0) {
                    val items = firstChildren.k
                    var index = 0
                    do {
                        val childDelegate = (items[index] as androidx.compose.ui.node.a_2).J.o
                        // The current r is saved into q and r is reset to Int.MAX_VALUE, so the
                        // third pass can see which children the run changed.
                        childDelegate.q = childDelegate.r
                        childDelegate.r = Int.MAX_VALUE
                        childDelegate.C = false
                        // Only the InLayoutBlock usage is reset to NotUsed, and other usages are
                        // kept.
                        if (childDelegate.u == t1.d0_2.InLayoutBlock) childDelegate.u = t1.d0_2.NotUsed
                        index++
                    } while (index < firstCount)
                }
                val secondChildren = layoutNode.u()
                val secondCount = secondChildren.m
                if (secondCount > 0) {
                    val items = secondChildren.k
                    var index = 0
                    do {
                        (items[index] as androidx.compose.ui.node.a_2).J.o.D.d = false
                        index++
                    } while (index < secondCount)
                }
                // This run sits between the reset passes and the comparison pass, and that order
                // is what makes the comparison meaningful.
                measureDelegate.e().p0().d()
                val thirdChildren = layoutNode.u()
                val thirdCount = thirdChildren.m
                if (thirdCount > 0) {
                    val items = thirdChildren.k
                    var index = 0
                    do {
                        val child = items[index] as androidx.compose.ui.node.a_2
                        if (child.J.o.q != child.s()) {
                            layoutNode.I()
                            layoutNode.x()
                            // If s() equals Int.MAX_VALUE, the value the first pass writes into r,
                            // the child also gets o0.
                            if (child.s() == Int.MAX_VALUE) {
                                child.J.o.o0()
                            }
                        }
                        index++
                    } while (index < thirdCount)
                }
                val fourthChildren = layoutNode.u()
                val fourthCount = fourthChildren.m
                if (fourthCount > 0) {
                    val items = fourthChildren.k
                    var index = 0
                    do {
                        val lines: t1.f0 = (items[index] as androidx.compose.ui.node.a_2).J.o.D
                        // The last pass copies each child's d into e, after the run has updated d.
                        lines.e = lines.d
                        index++
                    } while (index < fourthCount)
                }
                return Unit
            }

            22 -> {
                val layoutDelegate = captured as t1.n0_2
                // The delegate's q is passed to t on the object returned by a().
                layoutDelegate.a().t(layoutDelegate.q)
                return Unit
            }

            23 -> {
                val wrapped = (captured as t1.a1_2).u
                // N0 is called only when u is set, and a null u does nothing.
                if (wrapped != null) wrapped.N0()
                return Unit
            }

            24 -> {
                val file = (captured as r6.d_2).invoke() as File
                val extension = file.extension
                // The comparison is exact and case-sensitive. For example,
                // "settings.preferences_pb" passes, while "settings.pb" has extension "pb" and
                // throws.
                if (extension.equals("preferences_pb")) return file else throw IllegalStateException(("File extension for file: " + file + " does not match required extension for Preferences file: " + "preferences_pb").toString())
            }

            25 -> {
                return (captured as u.n0_2).C.invoke() as Boolean
            }

            26 -> {
                val responder = captured as u.l_2
                val requests = responder.B
                while (true) {
                    val queue = requests.a
                    // Requests are handled from the end of the queue, newest first.
                    if (!queue.l()) break
                    if (queue.k()) throw NoSuchElementException("MutableVector is empty.")
                    val lastIndex = queue.m - 1
                    // A request whose bounds are null is always resumed. A non-null bound that
                    // fails G0 against G stops the loop and leaves that request queued.
                    val bounds = (queue.k[lastIndex] as u.j).a.invoke() as d1.d_2?
                    if (if (bounds == null) false else !responder.G0(bounds, responder.G)) break
                    (queue.n(queue.m - 1) as u.j).b.resumeWith(Unit)
                }
                // F is cleared only once the current F0 bounds pass G0.
                if (responder.F) {
                    val bounds = responder.F0()
                    if (bounds != null && responder.G0(bounds, responder.G)) responder.F = false
                }
                // I.e is recomputed after the queue is drained, whether or not any request was
                // resumed.
                responder.I.e = u.l_2.E0(responder)
                return Unit
            }

            27 -> {
                val state = (captured as u.c1_2).z
                // false is returned only when a.a() and g are both false and the effect c is null
                // or its c() is false.
                if (!state.a.a() && !(state.g.value as Boolean)) {
                    val effect = state.c
                    if (if (effect != null) !effect.c() else true) return false
                }
                return true
            }

            28 -> {
                t1.f_2.p(captured as u.k1_2, u1.h1_2.e)
                return Unit
            }

            else -> {
                (captured as u1.t0_2).b = null
                // Any switchId outside 0 to 28 only clears field b.
                return Unit
            }
        }
    }
}
