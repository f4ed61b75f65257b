package app.ui.compose2

/** Shared no-argument lambda acting on a text field selection manager; [kind] picks the action. */
class TextFieldLambda0(val state: e0.o1_2, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // Kinds 0 to 3 return true. Kinds 4 to 7 also call state.j() and return Unit.
        0 -> { state.k(); true }
        1 -> { state.f(true); true }
        2 -> { state.b(true); true }
        3 -> { state.d(); true }
        4 -> { state.b(true); state.j(); Unit }
        5 -> { state.d(); state.j(); Unit }
        6 -> { state.k(); state.j(); Unit }
        else -> {
            // Select the whole text
            val c = e0.o1_2.c(state.i().a, bc.e_2.b(0, state.i().a.k.length))
            // The new selection reaches state.c before state.r is rebuilt from c.b.
            state.c.invoke(c)
            state.r = h2.v_2.a(state.r, null, c.b, 5)
            state.f(true); Unit
        }
    }
}
