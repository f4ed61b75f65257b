package app.xiaomi.ui

/** Adds [item] to the set held in [selection] when [add] is true, otherwise removes it. */
class SetToggleAction(
    private val add: Boolean,
    private val item: String,
    private val selection: m0.v0_2<Set<String>>,
    val variant: Int
) : () -> Unit {
    override fun invoke() {
        // The state gets a new value on each toggle, built from the set it held just before.
        selection.value =
            if (add) fd.c0_2.Q(selection.value, item) else fd.c0_2.U(selection.value, item)
    }
}
