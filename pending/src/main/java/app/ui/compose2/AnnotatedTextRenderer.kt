/*
 * For each span, opens groups and emits one layout node whose content lambda receives the span's
 * slice of the text. It then registers, on the scope returned by composer.t(), a ComposableLambda2
 * of kind 0, which calls this method again with the same text and spans. The call order inside the
 * loop is fixed: start the group, create or reuse the node, set the measure policy and locals,
 * update the key hash, run the content, then make the three closing r calls.
 */
package app.ui.compose2

import app.tools.ui.materializeAndStartGroup
import app.tools.ui.updateCompositeKeyHash
import kotlin.collections.emptyList

/** Layout of the inline content ranges of an annotated text. */
object AnnotatedTextRenderer {
    /**
     * Emits one layout node per span in [spans], showing the span's slice of
     * [text] through the span's content lambda.
     */
    @Suppress("UNCHECKED_CAST")
    fun renderAnnotatedText(text: b2.f_2, spans: List<b2.e_2>, composer: m0.o, changed: Int) {
        composer.R(-1794596951)
        // The same 0 is passed as the changed argument both to materializeAndStartGroup and to
        // every span's content lambda.
        val zero: Int = 0
        spans.forEach { span ->
            val fn = span.a as (String, m0.o, Int) -> Unit
            val start = span.b
            val end = span.c
            val measurePolicy = c0.h_2.b
            composer.Q(-1323940314)
            // The key is read before the node is created or reused, so the comparison further down
            // tests it against composer.H() afterwards.
            val compoundKey = composer.P
            val locals = composer.n()
            val constructor = t1.i_2.b
            val skippableUpdate = r1.x0_2.h(y0.l_2.a)
            composer.T()
            if (composer.O) {
                composer.m(constructor)
            } else {
                composer.f0()
            }
            m0.p_2.Q(measurePolicy, composer, t1.i_2.e)
            m0.p_2.Q(locals, composer, t1.i_2.d)
            val setCompoundKey = t1.i_2.f
            // The key hash is rewritten when composer.O is set or when composer.H() no longer
            // equals the key read before the node step.
            if (composer.O || composer.H() != compoundKey) {
                updateCompositeKeyHash(compoundKey, composer, compoundKey, setCompoundKey)
            }
            materializeAndStartGroup(composer, skippableUpdate, composer, zero, 2058660585)
            fn(text.subSequence(start, end).k, composer, zero)
            composer.r(false)
            composer.r(true)
            composer.r(false)
        }
        // The scope is null-checked, so no ComposableLambda2 is stored when there is no scope.
        val scope = composer.t()
        if (scope != null) {
            scope.d = ComposableLambda2(text, spans, changed, 0)
        }
    }

    /** A pair of two empty lists. */
    val DefaultPair: Pair<List<Any?>, List<Any?>> = Pair(emptyList<Any?>(), emptyList<Any?>())
}
