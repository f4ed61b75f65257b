package app.chat.ui

/** Passes the text (mode 0) or the tool call of a thinking step to [callback]. */
internal class ToolStepCallback(
    private val callback: (Any) -> Unit,
    private val step: ThinkingStep,
    private val mode: Int
) : Function0<Unit> {
    override operator fun invoke() {
        when (mode) {
            // The step must be a TextStep in mode 0 and a ToolStep otherwise. A mismatch throws
            // ClassCastException.
            0 -> callback((step as TextStep).content)
            else -> callback((step as ToolStep).toolCall)
        }
    }
}
