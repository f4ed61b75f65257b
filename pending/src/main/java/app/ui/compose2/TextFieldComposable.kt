/*
 * Stores every argument of one d1_2.d call and replays it with a given composer, ignoring invoke's
 * changed argument. Of the three flag words, only changedFlags gets its lowest bit set before
 * m0.p_2.S; changedFlags2 goes through m0.p_2.S as is, and defaultFlags is passed unchanged.
 */
package app.ui.compose2

class TextFieldComposable(
    val text: String,
    val onTextChange: (String) -> Unit,
    val modifier: y0.o,
    val enabled: Boolean,
    val readOnly: Boolean,
    val textStyle: b2.a0_2,
    val keyboardOptions: f1_2,
    val colors: e1_2,
    val singleLine: Boolean,
    val maxLines: Int,
    val minLines: Int,
    val visualTransformation: h2.e0_2,
    val onTextLayout: (Any?) -> Unit,
    val scrollState: v.k_2,
    val shape: e1.l0_2,
    val decorationBox: (Any?, m0.o, Int) -> Unit,
    val changedFlags: Int,
    val changedFlags2: Int,
    val defaultFlags: Int,
) : (m0.o, Int) -> Unit {
    override operator fun invoke(composer: m0.o, changed: Int) {
        val updatedFlags = m0.p_2.S(changedFlags or 1)
        val updatedFlags2 = m0.p_2.S(changedFlags2)
        val defaults = defaultFlags
        d1_2.d(
            text, onTextChange, modifier, enabled, readOnly, textStyle, keyboardOptions, colors, singleLine,
            maxLines, minLines, visualTransformation, onTextLayout, scrollState, shape, decorationBox, composer,
            updatedFlags, updatedFlags2, defaults
        )
    }
}
