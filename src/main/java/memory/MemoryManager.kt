/*
 * Finds the app's memory directory one level above its external files directory. On construction,
 * it seeds facts/RELATIONS.md from a bundled asset when that file is missing. The companion's
 * appendFileSection either inlines a small file's trimmed text under a heading or writes a
 * one-line pointer for a larger file.
 */
package memory

import android.content.Context
import android.util.Log
import java.io.File

/**
 * Manages the markdown memory files under the app's external storage root.
 */
class MemoryManager(context: Context) {
    /**
     * Null when external storage is unavailable. In that case getMemoryDir is null and init skips
     * the seeding.
     */
    val rootDir: File? = context.getExternalFilesDir(null)?.parentFile

    fun getMemoryDir(): File? = rootDir?.let { File(it, "memory") }

    init {
        // Ensure facts/RELATIONS.md exists, seeded from the bundled template
        getMemoryDir()?.let { memDir ->
            val relFile = File(memDir, "facts/RELATIONS.md")
            // An existing file is never overwritten. Any failure is logged and swallowed, so
            // construction does not throw.
            if (!relFile.exists()) {
                try {
                    relFile.parentFile?.mkdirs()
                    val content = context.assets.open("memory/RELATIONS.tpl.md").bufferedReader().use { it.readText() }
                    relFile.writeText(content)
                    Log.i(TAG, "Created default RELATIONS.md")
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to create default RELATIONS.md", e)
                }
            }
        }
    }

    companion object {
        private const val TAG = "MemoryManager"

        val PROFILE_FILES: Set<String> = setOf("identity.md", "user_profile.md")

        fun appendFileSection(sb: StringBuilder, file: File, label: String, category: String) {
            // Files up to 2000 bytes are inlined, and files of 2001 bytes or more get a pointer. A
            // missing file has length 0, so it takes the inline path and its failed read shows as
            // (unreadable).
            if (file.length() <= 2000L) {
                var content = ""
                try { content = file.readText().trim() } catch (e: Exception) { content = "(unreadable)" }
                sb.append("### $label ($category)").append('\n')
                sb.append(content).append('\n').append('\n')
            } else {
                sb.append("- $label (${file.length()} bytes, $category) — use action='read' to view").append('\n')
            }
        }
    }
}
