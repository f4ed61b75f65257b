package com.xiaomi.cloudkit.filesync.protocol

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Kinds of change reported for a synced file. */
enum class FileOpType { UPDATE }

/** A synced file changed: its absolute path and what happened to it. */
data class FileDataChangeEvent(val fileAbsPath: String, val fileOpType: FileOpType)

/** Operation 3 to the cloud service: delete a file or folder by its local id. */
@Parcelize
data class DeleteItemInfo(val type: String, val fileId: String, val containerName: String) : Parcelable

/** Operation 4 to the cloud service: create a folder under a parent. */
@Parcelize
data class CreateFolderInfo(val name: String, val parentId: String, val containerName: String) : Parcelable

/** A page of cloud file metadata for a zone, with the sync token to store once it is applied. */
data class CKFileSyncData(val zoneId: String, val syncToken: String?, val fileList: List<SyncCloudFileInfo>)
