package app.files

/** A single search hit — one file line plus optional surrounding context. */
data class SearchMatch(
    val relativePath: String,
    val lineNumber: Int,
    val line: String,
    val contextBefore: List<String>,
    val contextAfter: List<String>
) {
    /**
     * Prints as Match(...). lineNumber is 1-based, and context lists are empty when no context was
     * requested.
     */
    override fun toString(): String =
        "Match(relativePath=$relativePath, lineNumber=$lineNumber, line=$line, contextBefore=$contextBefore, contextAfter=$contextAfter)"
}
