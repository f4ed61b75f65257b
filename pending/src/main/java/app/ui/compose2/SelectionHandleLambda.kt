package app.ui.compose2

/**
 * Shared one-argument lambda for text selection. Kind 0 commits the given text
 * through the field's input session (or replaces the value when there is none);
 * kind 1 sets the selection handle semantics.
 */
class SelectionHandleLambda private constructor(val kind: Int, val isStart: Boolean, val isLeft: Boolean, val dest: Any) : (Any?) -> Any? {

    /**
     * This constructor builds kind 1, the handle semantics, around the manager.
     */
    constructor(manager: e0.r_2, isStart: Boolean, isLeft: Boolean) : this(1, isStart, isLeft, manager)

    /**
     * This constructor builds kind 0; receiver is not kept.
     */
    constructor(isStart: Boolean, isLeft: Boolean, state: c0.g2_2, receiver: z1.j) : this(0, isStart, isLeft, state)

    override fun invoke(v: Any?): Any? = when (kind) {
        0 -> { val anchor = v as b2.f_2; val r = dest as c0.g2_2
            // Kind 0 acts only when isStart is false and isLeft is true; otherwise it returns
            // false and changes nothing.
            if (!isStart && isLeft) { val li = r.e; val ts = r.t; var acted = true
                // With an input session, the edit list goes through li.a, and its result is also
                // passed to r.t.
                if (li != null) { val i = r.d.g(listOf<h2.j>(h2.g_2(), h2.a_2(anchor, 1))); li.a(null, i); ts.invoke(i) }
                    else acted = false
                // Without a session, the text is replaced and the cursor is put at its end, so a
                // length of 5 gives 5..5.
                if (acted.not()) { val t = anchor.k; ts.invoke(h2.v_2(t, bc.e_2.b(t.length, t.length), 4)) }
                true } else false }
        else -> { val s = v as z1.j; val cb = (dest as e0.r_2).a()
            // The start or end role and the Left or Right side come from the two captured flags.
            s.f(e0.m0_2.c, e0.l0_2(if (isStart) c0.u0_2.SelectionStart else c0.u0_2.SelectionEnd, cb, if (isLeft) e0.k0_2.Left else e0.k0_2.Right, u9.a_2.t(cb))); Unit }
    }
}
