/*
 * Wraps each SDK request and its arguments in its own subclass, so callers can pass requests
 * around as one sealed type and dispatch them with an exhaustive when. Most subclasses only hold
 * input data. CreateFolder and GetNetworkStrategy also carry a callback lambda that receives their
 * result.
 */
package com.xiaomi.cloudkit.common

import android.os.Bundle
import com.xiaomi.cloudkit.common.utils.NetworkStrategy
import com.xiaomi.cloudkit.filesync.protocol.DeleteItemInfo
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo

/**
 * 调用SDK的数据封装类
 */
sealed class SyncItemStateModel {

    class RequestSync(
        val dbZones: List<String>,
        val fileZones: List<String>,
        val extras: Bundle? = Bundle.EMPTY
    ) : SyncItemStateModel()

    class CancelTask(
        val taskId: String
    ) : SyncItemStateModel()

    class RegisterDownloadUploadListener(
        val downloadUploadListener: DownloadUploadListener
    ) : SyncItemStateModel()

    class RequestUpload(
        val uploadInfos: List<FileUploadInfo>
    ) : SyncItemStateModel()

    class RequestDownload(
        val downloadInfos: List<FileDownloadInfo>
    ) : SyncItemStateModel()

    class RequestDelete(
        val deleteItemInfos: List<DeleteItemInfo>
    ) : SyncItemStateModel()

    class CreateFolder(
        val name: String,
        val parentId: String,
        val callback: (folder: SyncCloudFileInfo?) -> Unit
    ) : SyncItemStateModel()

    class SetNetworkStrategy(
        val strategy: NetworkStrategy
    ) : SyncItemStateModel()

    class GetNetworkStrategy(
        val callback: (strategy: NetworkStrategy) -> Unit
    ) : SyncItemStateModel()
}
