/*
 * Applies inserted text to a field and returns true, or does nothing and returns false when the
 * field is read-only or showCursor is false. Both paths end by passing the new value to state.t.
 */
package app.ui.compose2

class TextEditAction(
    val isReadOnly: Boolean,
    val showCursor: Boolean,
    val state: g2_2,
    handle: z1.j,
    val textValue: h2.v_2,
) : (b2.f_2) -> Boolean {
    override operator fun invoke(changes: b2.f_2): Boolean {
        if (!isReadOnly && showCursor) {
            val state2 = state
            val tracker = state2.e
            val transformation = state2.t
            if (tracker != null) {
                // Commit the inserted text through the active input session
                val changes2 = fd.n_2.P(arrayOf<h2.j>(h2.l_2(), h2.a_2(changes, 1)))
                val newValue = state2.d.g(changes2)
                tracker.a(null, newValue)
                transformation.invoke(newValue)
            } else {
                // No input session: replace the current selection and put the cursor after the inserted text
                val text = textValue.a.k
                val selection = textValue.b
                val selectionStart = (selection shr 32).toInt()
                val newText = be.m_2.t0(selectionStart, text, changes, (selection and 0xffffffffL).toInt()).toString()
                // The selection is packed with start in the high 32 bits and end in the low 32;
                // for start 3, end 5 and an inserted string of length 2, cursor becomes 5.
                val cursor = changes.k.length + selectionStart
                val newSelection = bc.e_2.b(cursor, cursor)
                transformation.invoke(h2.v_2(newText, newSelection, 4))
            }
            return true
        }
        return false
    }
}
