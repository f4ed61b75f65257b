/*
 * Registers the file tools on a ToolHarness and drives them with JSON arguments. Results are
 * checked both in the tool output and directly on disk under the parent of the app's external
 * files directory. The indexed FileTool and FileViewTool instances together provide the tool names
 * used below. Failures are read by running with grant set to false, which makes the delete
 * confirmation count as refused and lets permission requests come back as results.
 */
package app.files

import android.Manifest
import app.tools3.PermissionRequiredResult
import app.tools3.ToolFailure
import app.tools3.ToolHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The file tools as the container registers them, on the app's external storage. */
@RunWith(RobolectricTestRunner::class)
class FileToolsTest {
    private val h = ToolHarness().apply {
        listOf(ReadFileTool(context), DirectoryListTool(context), FileViewTool(context, 0), FileViewTool(context, 1))
            .plus((0..7).map { FileTool(context, it) }).forEach(registry::register)
    }
    /**
     * Relative tool paths land under this directory, so every on-disk check uses it as the base.
     */
    private val root = h.context.getExternalFilesDir(null)!!.parentFile!!

    /**
     * Casts to ToolFailure, so a call expected to fail that instead succeeds or asks for
     * permission throws ClassCastException.
     */
    private fun fail(name: String, args: String) = (h.run(name, args, grant = false) as ToolFailure).error

    @Test
    fun writesEditsSearchesMovesAndDeletesUnderAppStorage() {
        assertTrue(h.text("write_file", """{"path":"notes/a.txt","content":"milk\neggs"}""").startsWith("File written"))
        h.text("append_file", """{"path":"notes/a.txt","content":"\nbread"}""")
        h.text("edit_file", """{"path":"notes/a.txt","old_text":"eggs","new_text":"tea"}""")
        // Appending \nbread to milk\neggs gives three lines. Replacing eggs with tea then yields
        // exactly the asserted text.
        assertEquals("milk\ntea\nbread", File(root, "notes/a.txt").readText())
        assertTrue(h.text("read_file", """{"path":"notes/a.txt"}""").contains("milk\ntea"))
        // With one tail line requested, the output ends with the third line prefixed by its
        // number.
        assertTrue(h.text("file_head_tail", """{"path":"notes/a.txt","position":"tail","lines":1}""").endsWith("3: bread"))
        // The pattern TEA matches tea, so the grep ignores case.
        assertTrue(h.text("file_grep", """{"pattern":"TEA","path":"notes"}""").contains("tea"))
        h.text("copy_file", """{"source":"notes/a.txt","destination":"notes/b.txt"}""")
        h.text("move_file", """{"source":"notes/b.txt","destination":"old/c.txt"}""")
        assertTrue(File(root, "old/c.txt").exists() && !File(root, "notes/b.txt").exists())
        assertTrue(h.text("list_files", """{"path":"notes"}""").endsWith("a.txt"))
        assertTrue(h.text("search_files", """{"filename":"c.txt"}""").contains("c.txt"))
        assertTrue(h.text("file_info", """{"path":"old/c.txt"}""").contains("c.txt"))

        // Without grant the deletion is declined and the file stays. The next call then removes
        // the whole old directory.
        assertEquals("用户取消了删除操作", fail("delete_file", """{"path":"old/c.txt"}"""))
        h.text("delete_file", """{"path":"old"}""")
        assertFalse(File(root, "old").exists())
    }

    @Test
    fun aWildcardSearchTakesDotsAndParenthesesLiterally() {
        // The two names differ only where the pattern has a dot and parentheses. Read as a regex,
        // the pattern would match both files.
        listOf("photo (1).jpg", "photo 1xjpg").forEach { File(root, "pics/$it").apply { parentFile!!.mkdirs() }.writeText("x") }
        val found = h.text("search_files", """{"filename":"*(1).jpg"}""")
        assertTrue(found, found.contains("photo (1).jpg") && !found.contains("photo 1xjpg"))
    }

    @Test
    fun refusesPathsOutsideTheAllowedRootsAndMissingArguments() {
        assertTrue(fail("write_file", """{"path":"/data/local/x.txt","content":"x"}""").contains("whitelist"))
        assertTrue(fail("read_file", """{"path":"../../other/x"}""").contains("within app data directory"))
        // The .. segments are refused even though the path begins under an allowed root.
        assertTrue(fail("write_file", """{"path":"/sdcard/Download/../../etc/x","content":"x"}""").contains("whitelisted"))
        File(root, "agents").mkdirs(); File(root, "agents/README.md").writeText("r")
        // The ./ segment still resolves into agents, which the tool treats as read-only.
        assertTrue(fail("edit_file", """{"path":"agents/./README.md","old_text":"r","new_text":"w"}""").contains("read-only"))
        assertEquals("path cannot be empty", fail("write_file", """{"content":"x"}"""))
        assertEquals("old_text cannot be empty", fail("edit_file", """{"path":"a"}"""))
        // Listing a shared storage folder without grant returns a permission request naming
        // READ_MEDIA_IMAGES, not a failure.
        val denied = h.run("list_files", """{"path":"/sdcard/Download"}""", grant = false) as PermissionRequiredResult
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, denied.permission)
    }
}
