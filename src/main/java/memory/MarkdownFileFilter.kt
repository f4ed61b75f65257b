package memory

import java.io.File

/**
 * Matches regular files with the `md` extension.
 */
class MarkdownFileFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        // Directories named *.md are rejected, and the match is case-sensitive, so ".MD" fails.
        return file.isFile && file.extension == "md"
    }

    companion object {
        @JvmField
        val MARKDOWN_FILTER = MarkdownFileFilter()
    }
}
