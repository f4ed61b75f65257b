/*
 * Receives cloud database and file change notifications and only logs them: database events at
 * debug level with the whole event, and file events at info level with their path and operation
 * type.
 */
package app.di

import android.util.Log
import com.xiaomi.cloudkit.common.CloudDataChangeListener
import com.xiaomi.cloudkit.dbsync.protocol.DatabaseDataChangeEvent
import com.xiaomi.cloudkit.filesync.protocol.FileDataChangeEvent

internal class CloudDataChangeHandler : CloudDataChangeListener {
    override fun onDatabaseDataChanged(databaseEvent: DatabaseDataChangeEvent) {
        Log.d("CloudKitHelper", "CloudKit database changed: $databaseEvent")
    }

    override fun onFileDataChanged(fileEvent: FileDataChangeEvent) {
        Log.i("CloudKitHelper", "CloudKit file synced: path=${fileEvent.fileAbsPath}, op=${fileEvent.fileOpType}")
    }
}
