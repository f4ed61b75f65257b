/*
 * Runs MemoryArchiveWorker once on a prepared memory folder. Notes older than the cutoff move into
 * memory_archive. Newer notes, non-date names and evergreen files stay in place.
 */
package com.lorlarix.osbot.memory

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import memory.MemoryManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The daily "memory_archive" work moves old daily notes out of memory/ and leaves the rest. */
@RunWith(RobolectricTestRunner::class)
class MemoryArchiveWorkerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun oldDailyNotesMoveToTheArchive() {
        val memory = MemoryManager(context)
        val dir = memory.getMemoryDir()!!
        val archive = File(memory.rootDir, "memory_archive")
        // 31 and 29 days lie on either side of the age limit the worker applies.
        val old = LocalDate.now().minusDays(31)
        val recent = LocalDate.now().minusDays(29)
        // "2020-13-40.md" is not a valid date, so it has to stay where it is.
        listOf("$old.md", "$recent.md", "2020-13-40.md", "user_profile.md").forEach { File(dir, it).writeText("note $it") }
        File(archive.apply { mkdirs() }, "$old.md").writeText("archived before")

        val worker = TestListenableWorkerBuilder<MemoryArchiveWorker>(context).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })

        // "facts" is in the listing though the test never wrote it.
        assertEquals(listOf("$recent.md", "2020-13-40.md", "facts", "user_profile.md").sorted(), dir.list()!!.sorted())
        // A note already in the archive is appended to after a newline, not overwritten.
        assertEquals("archived before\nnote $old.md", File(archive, "$old.md").readText())
    }
}
