package memory

/**
 * Isolated helpers for memory file naming conventions.
 */
object MemoryFiles {

    // Daily notes (memory/YYYY-MM-DD.md) are excluded
    fun isMemoryFile(filePath: String): Boolean {
        // Any path containing "memory/" counts unless it ends in a YYYY-MM-DD.md name right after
        // "memory/".
        return filePath.endsWith("/MEMORY.md") ||
                filePath.endsWith("/memory.md") ||
                (filePath.contains("memory/") && DAILY_NOTE_PATTERN.find(filePath) == null)
    }

    val DAILY_NOTE_PATTERN = Regex("memory/(\\d{4})-(\\d{2})-(\\d{2})\\.md$")
}
