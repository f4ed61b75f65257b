/*
 * Holds a command's output and exit code and formats them as display text.
 */
package app.sandbox

data class CommandResult(
    val stdout: String,
    val stderr: String,
    val exitCode: Int
) {
    fun toDisplayText(): String {
        val sb = StringBuilder()
        if (!stdout.isNullOrBlank()) {
            sb.append(stdout)
        }
        if (!stderr.isNullOrBlank()) {
            if (sb.isNotEmpty()) sb.append("\n")
            sb.append("[stderr]\n").append(stderr)
        }
        // Example: both streams blank with exit code 1 gives "(no output)" then "[exit code: 1]".
        if (sb.isEmpty()) {
            sb.append("(no output)")
        }
        sb.append("\n[exit code: $exitCode]")
        return sb.toString()
    }
}
