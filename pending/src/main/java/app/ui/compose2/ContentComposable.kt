/*
 * Stores the full argument list of one d1_2.c call and replays it when invoked with a composer.
 * The changed argument of invoke is never used; changedFlags with its lowest bit set, passed
 * through m0.p_2.S, is sent instead.
 */
package app.ui.compose2

class ContentComposable(
    val textFieldValue: h2.v_2,
    val layoutState: s1_2,
    val modifier: y0.o,
    val textStyle: b2.a0_2,
    val keyboardOptions: f1_2,
    val colors: e1_2,
    val minLines: Int,
    val maxLines: Int,
    val visualTransformation: h2.e0_2,
    val onTextChange: (Any?) -> Unit,
    val interactionSource: v.k_2,
    val shape: e1.l0_2,
    val content: u0.a_2,
    val changedFlags: Int,
) : (m0.o, Int) -> Unit {
    override operator fun invoke(composer: m0.o, changed: Int) {
        val changedFlags2 = m0.p_2.S(changedFlags or 1)
        d1_2.c(
            textFieldValue, layoutState, modifier, textStyle, keyboardOptions, colors, minLines, maxLines,
            visualTransformation, onTextChange, interactionSource, shape, content, composer, changedFlags2
        )
    }
}
