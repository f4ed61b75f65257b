/*
 * Dispatches a one-argument call to one of thirty branches picked by kind, casting the fixed
 * target and the per-call arg to the types that branch expects. Branches cover focus and cancel
 * callbacks, descriptor building, resizing, border drawing, scroll carry, alignment collection and
 * error forwarding. Results differ by branch (Unit, Boolean, String, Int or wrapped values), so a
 * caller must know which kind it built. Any kind outside 0 to 28 falls to the last branch.
 */
package app.chat.ui

import android.app.Activity
import android.util.TypedValue
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda

/** Runs one of several small callbacks, chosen by [kind], each bound to [target]. */
public class MultiLambda(
    val kind: Int,
    val target: Any?,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * A target or arg of the wrong type for the chosen kind throws ClassCastException at its cast.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            (target as c0.y_2).invoke((arg as c1.q_2).isFocused())
            Unit
        }
        1 -> {
            (target as ne.i_2).c()
            Unit
        }
        2 -> {
            // Keeps only the first node whose x is true, since later nodes are skipped once
            // found.k is set. The branch returns true for every node.
            val node = arg as o1.l_2
            val found = target as kotlin.jvm.internal.u_2
            if (found.k == null && node.x) {
                found.k = node
            }
            true
        }
        3 -> {
            // m is cancelled with the cause, null included, then cleared so a repeat call finds
            // nothing to cancel.
            val cause = arg as Throwable?
            val owner = target as o1.d0_2
            owner.m?.cancel(cause)
            owner.m = null
            Unit
        }
        4 -> {
            val builder = arg as qe.a_2
            // Adds a "type" element and a "value" element whose name wraps the text from a.d() in
            // kotlinx.serialization.Polymorphic<...>.
            qe.a_2.a(builder, "type", se.q1_2.b)
            qe.a_2.a(builder, "value", lf.l_2.h("kotlinx.serialization.Polymorphic<" + (target as oe.e_2).a.d() + ">", qe.i_2.i, arrayOf<qe.g_2>()))
            Unit
        }
        5 -> {
            (target as androidx.compose.ui.node.a_2).T(arg as n2.b_2)
            Unit
        }
        6 -> {
            // A non-null error is first passed to q.i. The path of c() is removed from the shared
            // t under the u lock whether or not an error arrived.
            val error = arg as Throwable?
            if (error != null) {
                (target as q3.w_2).q.i(null, q3.e_2(error))
            }
            synchronized(q3.w_2.u) {
                q3.w_2.t.remove((target as q3.w_2).c().getAbsolutePath())
            }
            Unit
        }
        7 -> {
            // Builds "name: text" from e[index] and f[index].a(), so index must lie inside both
            // arrays.
            val index = (arg as Number).toInt()
            val descriptor = target as qe.h_2
            descriptor.e[index] + ": " + descriptor.f[index].a()
        }
        8 -> {
            // A key with no state in d yields a size of 0L instead of failing.
            val state = (target as r.j).d.get(arg) as m0.j2_2?
            val size = if (state != null) (state.getValue() as n2.k_2).a else 0L
            n2.k_2(size)
        }
        9 -> {
            val vector = arg as s.o
            // b and a are passed with bounds 0 and 1, c and d with -0.5 and 0.5, then the result
            // is combined with target by e1.t_2.a.
            val packed = e1.t_2.a(e1.e0_2.a(e5.f_2.h(vector.b, 0.0f, 1.0f), e5.f_2.h(vector.c, -0.5f, 0.5f), e5.f_2.h(vector.d, -0.5f, 0.5f), e5.f_2.h(vector.a, 0.0f, 1.0f), f1.d_2.t), (target as f1.c_2))
            e1.t_2(packed)
        }
        10 -> {
            val entry = arg as Map.Entry<*, *>
            val key = entry.key
            val value = entry.value as r1.y0_2
            val owner = target as r1.d0_2
            // An index below zero, or at or past o, disposes value and returns true. With o 3,
            // index 3 disposes, while index 2 keeps it and returns false.
            val index = owner.w.j(key)
            var disposed = false
            if (index < 0 || index >= owner.o) {
                value.dispose()
                disposed = true
            }
            disposed
        }
        11 -> {
            val dp = (arg as Number).toInt()
            val activity = target as Activity
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp becomes pixels, and toInt drops the
            // fraction: 10 dp at density 2.75 gives 27.5, returned as 27.
            TypedValue.applyDimension(1, dp.toFloat(), activity.getResources().getDisplayMetrics()).toInt()
        }
        12 -> {
            val file = arg as File
            // No filter, or a null answer from c, accepts the file.
            val filter = target as be.j?
            ((filter?.c(file.getName())) ?: true)
        }
        13 -> {
            val index = (arg as Number).toInt()
            val descriptor = target as se.d1_2
            // Same pattern as kind 7, but the text comes from i(index).a().
            descriptor.e[index] + ": " + descriptor.i(index).a()
        }
        14 -> {
            val builder = arg as qe.a_2
            val serializer = target as se.s1_2
            qe.a_2.a(builder, "first", serializer.a.d())
            qe.a_2.a(builder, "second", serializer.b.d())
            qe.a_2.a(builder, "third", serializer.c.d())
            Unit
        }
        15 -> {
            // Width sits in the high 32 bits and height in the low 32, so packed
            // 0x0000006400000032 gives width 100 and height 50.
            val packedSize = (arg as n2.k_2).a
            val newSize = u9.a_2.G(packedSize)
            val effects = target as t.f_2
            val unchanged = d1.f_2.a(newSize, effects.p)
            val width = (packedSize shr 32).toInt()
            val height = (packedSize and 4294967295L).toInt()
            // p is updated on every call, but the resize steps run only when d1.f_2.a returned
            // false against the old p.
            effects.p = u9.a_2.G(packedSize)
            if (!unchanged) {
                effects.c.setSize(width, height)
                effects.d.setSize(width, height)
                // e, f, j and k get height and width swapped, while c, d, h and i get them in
                // order. i() and e() run after all eight sizes are set.
                effects.e.setSize(height, width)
                effects.f.setSize(height, width)
                effects.h.setSize(width, height)
                effects.i.setSize(width, height)
                effects.j.setSize(height, width)
                effects.k.setSize(height, width)
                effects.i()
                effects.e()
            }
            Unit
        }
        16 -> {
            val scope = arg as b1.d_2
            val node = target as t.n_2
            val borderWidth = node.A
            // Draws only when scope.a() times A is not negative and d1.f_2.c of the size is above
            // zero. Otherwise t.l_2.l goes to scope.b.
            if (scope.a() * borderWidth >= 0.0f && d1.f_2.c(scope.k.g()) > 0.0f) {
                // With A 1.5 and scope.a() 2 the width is ceil(3) = 3, and when n2.e_2.a(A, 0)
                // holds it is 1.
                val strokeWidth = if (!n2.e_2.a(node.A, 0.0f)) Math.ceil((node.A * scope.a()).toDouble()).toFloat() else 1.0f
                val minDimension = d1.f_2.c(scope.k.g())
                val divisor = 2f
                // The width is capped at half the measured side rounded up. Width 3 and side 4
                // give min 2 and halfStroke 1, and fillArea (4 > 4) is false.
                val min = Math.min(strokeWidth, Math.ceil((minDimension / divisor).toDouble()).toFloat())
                val halfStroke = min / divisor
                val topLeft = u9.a_2.d(halfStroke, halfStroke)
                val insetSize = v4.e0_2.h(d1.f_2.d(scope.k.g()) - min, d1.f_2.b(scope.k.g()) - min)
                val fillArea = divisor * min > d1.f_2.c(scope.k.g())
                val outline = node.C.a(scope.k.g(), scope.k.layoutDirection, scope)
                when (outline) {
                    is e1.c0_2 -> {
                        val brush = node.B
                        val roundRect = outline.e
                        // When ud.a_2.v(roundRect) holds, a single t.m_2 draw handles the shape;
                        // other rounded rects go through a path.
                        if (ud.a_2.v(roundRect)) {
                            val cornerRadius = roundRect.e
                            val stroke = g1.h_2(0, min, 0.0f, 0, 30)
                            scope.b(t.m_2(fillArea, brush, cornerRadius, halfStroke, min, topLeft, insetSize, stroke))
                        } else {
                            // node.z is created once and its path is reused, with c() run before
                            // each refill.
                            if (node.z == null) {
                                val created = t.k_2()
                                created.a = null
                                node.z = created
                            }
                            val cache = node.z!!
                            val path = cache.a ?: e1.e0_2.g().also { cache.a = it }
                            path.c()
                            path.a(roundRect)
                            // Without fillArea, an inner rect inset by min, with each radius
                            // passed through ua.e_2.J with min, is combined with the outer path by
                            // b using op 0.
                            if (!fillArea) {
                                val inner = e1.e0_2.g()
                                val right = roundRect.b() - min
                                val bottom = roundRect.a() - min
                                val topLeftRadius = ua.e_2.J(min, roundRect.e)
                                val topRightRadius = ua.e_2.J(min, roundRect.f)
                                val bottomLeftRadius = ua.e_2.J(min, roundRect.h)
                                val bottomRightRadius = ua.e_2.J(min, roundRect.g)
                                inner.a(d1.e_2(min, min, right, bottom, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius))
                                path.b(path, inner, 0)
                            }
                            scope.b(l8.v_2(18, path, brush))
                        }
                    }
                    is e1.b0_2 -> {
                        val brush = node.B
                        // With fillArea the brush covers the full size from d1.c_2.b using
                        // g1.g_2.a. Otherwise it is inset by halfStroke to insetSize and drawn
                        // with a stroke of width min.
                        val offset = if (fillArea) d1.c_2.b else topLeft
                        val drawSize = if (fillArea) scope.k.g() else insetSize
                        val style = if (fillArea) g1.g_2.a else g1.h_2(0, min, 0.0f, 0, 30)
                        scope.b(r.b0_2(brush, offset, drawSize, style, 1))
                    }
                    else -> throw androidx.datastore.preferences.protobuf.j1_2(0)
                }
            } else {
                scope.b(t.l_2.l)
            }
        }
        17 -> {
            val owner = target as t.s_2
            // B runs only while z is true.
            val callback = if (owner.z) owner.B else null
            callback?.invoke()
            Unit
        }
        18 -> {
            val coordinates = arg as r1.r_2
            val node = target as t.l0_2
            if (node.w_3) {
                // x always gets the coordinates, and w_3 is read again afterwards, so the function
                // from c(t.j0_2.a) runs only if w_3 is still true.
                node.x.invoke(coordinates)
                (if (node.w_3) node.c(t.j0_2.a) as Function1<Any?, Any?>? else null)?.invoke(coordinates)
            }
            Unit
        }
        19 -> {
            val floatValue = (arg as Number).toFloat()
            val scroller = target as t.r1_2
            val navigationEventState = scroller.a
            // The fraction e left from the last call is added, and the total is bounded to 0
            // through d.d(). Only the part from ud.a_2.x is written to the state, and the rest
            // stays in e for the next call.
            val newValue = navigationEventState.d() + floatValue + scroller.e
            val clamped = e5.f_2.h(newValue, 0.0f, scroller.d.d())
            val withinBounds = newValue == clamped
            val consumed = clamped - navigationEventState.d()
            val rounded = ud.a_2.x(consumed)
            navigationEventState.g(navigationEventState.d() + rounded)
            scroller.e = consumed - rounded
            // Within bounds the full delta is reported, otherwise only what was consumed. Position
            // 95, delta 10, e 0 and max 100 give 105, bounded to 100, returning 5.
            if (withinBounds) floatValue else consumed
        }
        20 -> {
            val layoutNode = arg as t1.a_2
            val alignments = target as t1.f0
            if (layoutNode.G()) {
                // F() runs before the entries of c().i are read whenever c().b is set.
                if (layoutNode.c().b) {
                    layoutNode.F()
                }
                for (entry in layoutNode.c().i.entries) {
                    t1.f0.a(alignments, entry.key as r1.l_2, (entry.value as Number).toInt(), layoutNode.e())
                }
                // Walks the u chain up to the e() of alignments.a, adding every line of each node
                // on the way. A null u before that point throws.
                var current = layoutNode.e().u!!
                while (current != (alignments.a as t1.a_2).e()) {
                    for (line in alignments.b(current).keys as Set<r1.l_2>) {
                        t1.f0.a(alignments, line, alignments.c(current, line), current)
                    }
                    current = current.u!!
                }
            }
            Unit
        }
        21 -> {
            val value = arg as y0.m_2
            (target as o0.f_2).c(value)
            true
        }
        22 -> {
            val canvas = arg as e1.r_2
            val coordinator = target as t1.a1_2
            val layoutNode = coordinator.s
            // When D() holds, drawing runs through the snapshot observer with r6.d_2 and J is
            // cleared. Otherwise J is set to true.
            if (layoutNode.D()) {
                (t1.f_2.z(layoutNode) as u1.u_2).getSnapshotObserver().a(coordinator, t1.e_2.m, r6.d_2(8, coordinator, canvas))
                coordinator.J = false
            } else {
                coordinator.J = true
            }
            Unit
        }
        23 -> {
            val change = arg as o1.r_2
            (target as be.v_2).invoke(change, d1.c_2(o1.p_2.f(change, false)))
            // change.a() runs only after the callback has received the change and its position.
            change.a()
            Unit
        }
        24 -> {
            (target as u.k1_2).K.D = arg as r1.r_2
            Unit
        }
        25 -> {
            (target as u.h2_2).A.invoke(d1.c_2((arg as d1.c_2).a))
            true
        }
        26 -> {
            val owner = target as u1.k1_2
            c.c_2(11, owner)
        }
        27 -> {
            val result = Unit
            // b is shared by every instance, so g runs only for the call that flips it from false
            // to true, and later calls just return Unit.
            if (u1.n1_2.b.compareAndSet(false, true)) {
                (target as fe.g_2).g(result)
            }
            result
        }
        // A null c, or a null answer from c.a, gives true.
        28 -> (target as v0.g_2).c?.a(arg) ?: true
        else -> {
            val error = arg as Throwable?
            val future = target as v4.l_2
            // A null error requires k to be done already, else require throws
            // IllegalArgumentException. A CancellationException cancels k with true. Any other
            // error reaches j as its cause when it has one, so a wrapper around an IOException
            // passes the IOException.
            if (error == null) {
                require(future.k.isDone())
            } else if (error is CancellationException) {
                future.k.cancel(true)
            } else {
                future.k.j(error.cause ?: error)
            }
            Unit
        }
    }
}
