package app.openai

/** Formats a map entry as `key=value` (kind 0) or summarizes a base64 match by its length (other kinds). */
internal class EntryFormatter(
    val kind: Int,
) : Function1<Any?, String> {
    /**
     * Any kind other than 0 is handled as a match summary.
     */
    override fun invoke(value: Any?): String = when (this.kind) {
        0 -> {
            val entry = value as Map.Entry<*, *>
            "${entry.key}=${entry.value}"
        }
        else -> {
            // Kinds other than 0 need a MatchResult; a 10-character match reads "<3 chars>".
            val m = value as MatchResult
            "base64,<${m.value.length - 7} chars>"
        }
    }

    companion object {
        val ENTRY_FORMATTER = EntryFormatter(0)
        val DATA_SUMMARIZER = EntryFormatter(1)
    }
}
