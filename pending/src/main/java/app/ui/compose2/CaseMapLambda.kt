/*
 * Holds thirteen shared instances, one for each case index from 0 to 12, all of arity 1. invoke
 * picks its body by caseIndex. Cases 0, 1, 3, 4 and 12 return Unit, and case 2 converts a Number
 * to Long. Cases 5 to 10 read an e0.m1_2 and build an h2.h_2 offset pair, and case 11 builds a
 * c0.d2_2 from a two-element list.
 */
package app.ui.compose2

/**
 * Shared stateless one-argument lambdas; [caseIndex] picks the body
 * (no-ops, text edit commands built from a prepared selection, and the
 * restore of a scroller position from a saved list).
 */
class CaseMapLambda(arity: Int, val caseIndex: Int) : kotlin.jvm.internal.Lambda<Any?>(arity), (Any?) -> Any? {
    companion object {
        val case0  = CaseMapLambda(1, 0)
        val case1  = CaseMapLambda(1, 1)
        val case2  = CaseMapLambda(1, 2)
        val case3  = CaseMapLambda(1, 3)
        val case4  = CaseMapLambda(1, 4)
        val case5  = CaseMapLambda(1, 5)
        val case6  = CaseMapLambda(1, 6)
        val case7  = CaseMapLambda(1, 7)
        val case8  = CaseMapLambda(1, 8)
        val case9  = CaseMapLambda(1, 9)
        val case10 = CaseMapLambda(1, 10)
        val case11 = CaseMapLambda(1, 11)
        val case12 = CaseMapLambda(1, 12)
    }

    /**
     * Any index not matched, including 12, falls to the else branch and yields Unit.
     */
    override fun invoke(v: Any?): Any? = when (caseIndex) {
        0 -> Unit
        1 -> Unit
        2 -> (v as Number).toLong()
        3 -> Unit
        4 -> Unit
        // Only the low 32 bits of f are used: for f = (3L shl 32) or 7, the value is 7. The first
        // component is that offset minus c0.d1_2.r(offset, text), and the second is 0.
        5 -> { val result = (v as e0.m1_2); val xs = result.f; h2.h_2((xs and 4294967295L).toInt() - c0.d1_2.r((xs and 4294967295L).toInt(), result.g.k), 0) }
        // A result of -1 from c0.d1_2.o gives null; otherwise the pair is (0, start minus the
        // masked offset).
        6 -> { val result = (v as e0.m1_2); val start = c0.d1_2.o((result.f and 4294967295L).toInt(), result.g.k); if (start != -1) h2.h_2(0, start - (result.f and 4294967295L).toInt()) else null }
        // Cases 7, 8 and 10 return null when result.d(), result.c() or result.b() is null.
        7 -> { val result = (v as e0.m1_2); val n = result.d(); if (n != null) { val xs = result.f; h2.h_2((xs and 4294967295L).toInt() - n.toInt(), 0) } else null }
        8 -> { val result = (v as e0.m1_2); val end = result.c(); if (end != null) h2.h_2(0, end.toInt() - (result.f and 4294967295L).toInt()) else null }
        9 -> { val result = (v as e0.m1_2); val mapping = result.d; val layout = result.c
            // m is null when layout is null, and case 9 then returns null.
            val m = if (layout != null) mapping.c(layout.k(layout.g(mapping.d(b2.z_2.e(result.f))))) else null
            if (m != null) { val xs = result.f; h2.h_2((xs and 4294967295L).toInt() - m.toInt(), 0) } else null }
        10 -> { val result = (v as e0.m1_2); val p = result.b(); if (p != null) h2.h_2(0, p.toInt() - (result.f and 4294967295L).toInt()) else null }
        // values[0] must be a Float and values[1] a Boolean. For example, listOf(120f, true) gives
        // Vertical with 120f, and false gives Horizontal.
        11 -> { val values = v as List<*>; c0.d2_2(if (values[1] as Boolean) u.u0_2.Vertical else u.u0_2.Horizontal, (values[0] as Float)) }
        else -> Unit
    }
}
