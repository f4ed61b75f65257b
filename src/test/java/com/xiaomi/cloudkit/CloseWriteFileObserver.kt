package com.xiaomi.cloudkit

import android.os.FileObserver
import java.io.File
import java.nio.file.ClosedWatchServiceException
import java.nio.file.FileSystems
import java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY
import java.nio.file.WatchService
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Test shadow of FileObserver. Robolectric's own reports a file's writes as MODIFY, never
 * CLOSE_WRITE, the event CloudKit's file sync records a written file on; this one watches the
 * directories with java.nio and reports a modified file as CLOSE_WRITE (java.io writes close at
 * once), a created entry as CREATE and a deleted one as DELETE.
 */
@Implements(FileObserver::class)
class CloseWriteFileObserver {
    @RealObject
    private lateinit var real: FileObserver
    private var dirs = emptyList<File>()
    private var watcher: WatchService? = null

    @Implementation
    protected fun __constructor__(path: String, mask: Int) {
        dirs = listOf(File(path))
    }

    @Implementation
    protected fun __constructor__(files: List<File>, mask: Int) {
        dirs = files
    }

    @Implementation
    protected fun startWatching() {
        val ws = FileSystems.getDefault().newWatchService().also { watcher = it }
        for (dir in dirs) dir.toPath().register(ws, ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE)
        thread(isDaemon = true) {
            try {
                while (true) {
                    val key = ws.take()
                    for (e in key.pollEvents()) {
                        val event = when (e.kind()) {
                            ENTRY_CREATE -> FileObserver.CREATE
                            ENTRY_MODIFY -> FileObserver.CLOSE_WRITE
                            ENTRY_DELETE -> FileObserver.DELETE
                            else -> continue
                        }
                        real.onEvent(event, e.context().toString())
                    }
                    key.reset()
                }
            } catch (e: ClosedWatchServiceException) {
            }
        }
    }

    @Implementation
    protected fun stopWatching() {
        watcher?.close()
    }
}
