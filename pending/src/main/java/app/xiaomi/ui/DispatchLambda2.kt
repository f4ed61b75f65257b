package app.xiaomi.ui

import com.lorlarix.osbot.ui.settings.ItemContentLambdaGroup
import com.lorlarix.osbot.ui.settings.ScrollToIndexLambda
import common.ListLambdaGroup
import app.ui.compose2.l2_2
import de.i0_2
import ie.e_2
import r1.q0_2
import r1.r0_2
import r1.j0_2
import x.p_2
import x.d_2
import x.b_2
import x.i_2
import kotlin.jvm.internal.Lambda

/**
 * Several one-argument lambdas sharing one class; [caseId] selects the body.
 */
class DispatchLambda2(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val caseId: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Builds case 6: listItems goes to first, ov to second and selectAll to third; handler is not
     * stored.
     */
    constructor(
        listItems: ArrayList<*>,
        selectAll: p_2?,
        handler: Boolean,
        ov: m0.c1_2<*>
    ) : this(listItems, ov, selectAll, 6)

    override fun invoke(p1: Any?): Any? {
        // The captured values are cast differently in each case, so a caseId that does not match
        // them fails with ClassCastException.
        return when (caseId) {
            0 -> {
                val scope = p1 as d_2
                val items = first as List<*>
                val secondState = second as m0.v0_2<*>
                val thirdState = third as m0.v0_2<*>
                val size = items.size
                val keyLambda = ListLambdaGroup(items, 16)
                val contentTypeLambda = ListLambdaGroup(items, 17)
                val content = ItemContentLambdaGroup(items, items, secondState, thirdState, 1)
                // Items get key and content-type lambdas over the same list, and one trailing item
                // is added after them.
                scope.b(size, keyLambda, contentTypeLambda, u0.a_2(content, true, -1091073711))
                d_2.a(scope, null, ListSingletons.trailingItem, 3)
                Unit
            }
            1 -> {
                val placeable = second as r0_2
                val scope = p1 as q0_2
                val density: n2.b_2 = third as j0_2
                val node = first as w.m0_2
                if (node.z) {
                    q0_2.g(scope, placeable, density.e0(node.x), density.e0(node.y))
                } else {
                    q0_2.d(scope, placeable, density.e0(node.x), density.e0(node.y))
                }
                Unit
            }
            2 -> {
                val placeable = third as r0_2
                val scope = p1 as q0_2
                val node = first as w.n0_2
                // The high 32 bits become the first coordinate and the low 32 the second;
                // 0x0000000A_00000014 gives 10 and 20, and a low word of 0xFFFFFFFF gives -1.
                val offset = (node.x.invoke(second as j0_2) as n2.i_2).a
                if (node.y) {
                    q0_2.h(scope, placeable, (offset shr 32).toInt(), (offset and 0xffffffffL).toInt())
                } else {
                    q0_2.j(scope, placeable, (offset shr 32).toInt(), (offset and 0xffffffffL).toInt(), null, 12)
                }
                Unit
            }
            // Same placement as case 1, with node.B on w.o0_2 choosing the call.
            3 -> {
                val placeable = second as r0_2
                val scope = p1 as q0_2
                val density: n2.b_2 = third as j0_2
                val node = first as w.o0_2
                if (node.B) {
                    q0_2.g(scope, placeable, density.e0(node.x), density.e0(node.y))
                } else {
                    q0_2.d(scope, placeable, density.e0(node.x), density.e0(node.y))
                }
                Unit
            }
            4 -> {
                val scope = p1 as q0_2
                val placeable = first as r0_2
                val measureScope = second as j0_2
                val node = third as w.r0_2
                // Only the first coordinate depends on layoutDirection.
                q0_2.d(
                    scope,
                    placeable,
                    measureScope.e0(node.x.c(measureScope.layoutDirection)),
                    measureScope.e0(node.x.d())
                )
                Unit
            }
            5 -> {
                val scope = p1 as q0_2
                val helper = first as pa.v_2
                val result = second as l2_2
                val layoutDirection = (third as j0_2).layoutDirection
                val orientation = helper.b as w.j0_2
                val count = result.l
                // Every index below result.l needs a non-null placeable in helper.h, or !! throws.
                for (i in 0 until count) {
                    val placeable = (helper.h as Array<r0_2?>)[i]!!
                    val mainAxisPositions = result.m as IntArray
                    val parentData = ((helper.g as List<*>)[i] as r1.g0).A()
                    val rowColumnData = if (parentData is w.t0_2) parentData else null
                    val crossAxisSize = result.k
                    // A child whose parent data is w.t0_2 with a non-null c uses its own alignment
                    // instead of helper.f.
                    val alignment = rowColumnData?.c ?: (helper.f as lf.l_2)
                    val horizontal = w.j0_2.Horizontal
                    // The alignment gets the free cross-axis space: crossAxisSize 100 and a child
                    // extent of 40 give 60. For horizontal orientation the direction is fixed to
                    // Ltr, so only the other orientation follows layoutDirection.
                    val crossAxisPosition = alignment.d(
                        crossAxisSize - (if (orientation == horizontal) placeable.l else placeable.k),
                        if (orientation == horizontal) n2.l_2.Ltr else layoutDirection
                    )
                    // For horizontal orientation the main-axis position is the first coordinate;
                    // otherwise the two are swapped.
                    if (orientation == horizontal) {
                        q0_2.d(scope, placeable, mainAxisPositions[i], crossAxisPosition)
                    } else {
                        q0_2.d(scope, placeable, crossAxisPosition, mainAxisPositions[i])
                    }
                }
                Unit
            }
            6 -> {
                val scope = p1 as q0_2
                val items = first as ArrayList<*>
                val selected = third as p_2?
                val size = items.size
                // selected is skipped in the loop and placed last, so it is placed once and after
                // all others, even when it is missing from items; a null selected adds nothing.
                for (i in 0 until size) {
                    val item = items[i] as p_2
                    if (item != selected) {
                        item.b(scope)
                    }
                }
                selected?.b(scope)
                // Read the state so this placement is redone when it changes
                (second as m0.v0_2<*>).value
                Unit
            }
            else -> {
                val index = (p1 as Number).toInt()
                val itemProvider = (first as () -> Any?).invoke() as i_2
                // Valid indexes are 0 until itemProvider.c(); with 5 items, 4 is accepted and 5
                // throws.
                if (index < 0 || index >= itemProvider.c()) {
                    throw IllegalArgumentException(
                        "Can't scroll to index $index, it is out of bounds [0, ${itemProvider.c()})"
                    )
                }
                // true is returned as soon as i0_2.v returns, without waiting for the scroll to
                // finish.
                i0_2.v(second as e_2, null, null, ScrollToIndexLambda(third as b_2, index, null, 5), 3)
                true
            }
        }
    }
}
