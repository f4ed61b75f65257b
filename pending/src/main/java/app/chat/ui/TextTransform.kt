package app.chat.ui

/** Cleans a line of text: kind 0 drops the two leading characters and trims, other kinds strip [stripRegex] matches. */
internal class TextTransform(private val kind: Int) : (String) -> String {
    override operator fun invoke(value: String): String = when (kind) {
        // Strings shorter than two characters become empty rather than throwing.
        0 -> value.drop(2).trim()
        else -> stripRegex.replace(value, "")
    }
}
