/*
 * Small static helpers for file sync, marked JvmStatic so Java can call them: hashing a file,
 * closing quietly, looking up MIME types by extension or in the media database, and passing sync
 * and cancel requests to CKManager.
 */
package com.xiaomi.cloudkit.filesync.util

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.filesync.infos.SyncTotalFileInfo
import java.io.Closeable
import java.io.File
import java.security.MessageDigest

object Encode {
    /** Hex SHA-1 of the file's bytes. */
    @JvmStatic
    fun SHA1Encode(file: File): String {
        val digest = MessageDigest.getInstance("SHA-1")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            // Streams the file in 8 KiB chunks, so a large file is hashed without being loaded
            // whole; the result is 40 lowercase hex characters.
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}

object IOUtils {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        // A null closeable does nothing, and any Exception from close is swallowed.
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}

object AutoClose {
    @JvmStatic
    fun closeQuietlyAllowNull(closeable: Closeable?) = IOUtils.closeQuietly(closeable)
}

object MimeUtils {
    /**
     * The extension is lowercased first, so "JPG" and "jpg" look up alike; a null extension gives
     * null.
     */
    @JvmStatic
    fun guessMimeTypeFromExtension(extension: String?): String? =
        extension?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase()) }

    @JvmStatic
    fun getMimeTypeFromMediaDatabase(context: Context, path: String?): String? {
        if (path == null) return null
        val uri = MediaStore.Files.getContentUri("external")
        // Matches the exact stored path in the DATA column; the result is null when the query
        // returns no cursor or no row, and use closes the cursor.
        return context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), "${MediaStore.MediaColumns.DATA} = ?", arrayOf(path), null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }
}

object SyncTaskManager {
    /** Asks the cloud service to sync one file container. */
    @JvmStatic
    fun requestSyncInner(containerName: String) = CKManager.requestSyncInner(emptyList(), listOf(containerName))

    /** Cancels the transfer task the file is in, if any. */
    @JvmStatic
    fun cancelSyncTaskIfNeed(info: SyncTotalFileInfo) {
        // A null or empty taskId means there is no task, so nothing is cancelled.
        info.taskId?.takeIf { it.isNotEmpty() }?.let { CKManager.cancelTask(it) }
    }
}
