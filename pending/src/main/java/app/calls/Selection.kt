package app.calls

/**
 * Data class, so equality covers start, end and handlesCrossed together.
 */
data class Selection(
    val start: LoadLibrariesContinuation,
    val end: LoadLibrariesContinuation,
    val handlesCrossed: Boolean,
)
