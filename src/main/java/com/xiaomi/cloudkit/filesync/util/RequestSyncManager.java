/*
 * Turns the sync database state of one container into lists of pending FileOperation requests, and
 * writes the results of finished requests back to that database. The four get... builders each run
 * one query through the container's database manager from FileSyncOperationManager and turn every
 * returned SyncTotalFileInfo into a delete, download, upload or create-folder request. For
 * downloads and uploads they also store the request key as the record's task id. The update...
 * methods do the reverse: from a finished request's key or cloud result they find the matching
 * record, then update or remove it. Everything is static, and the database is the only state
 * shared between calls.
 */
package com.xiaomi.cloudkit.filesync.util;

import android.content.Context;
import android.os.FileObserver;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.LocalStatus;
import com.xiaomi.cloudkit.filesync.infos.SyncLocalFileInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTotalFileInfo;
import com.xiaomi.cloudkit.filesync.protocol.CreateFolderInfo;
import com.xiaomi.cloudkit.filesync.protocol.DeleteItemInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileOperation;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;


import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RequestSyncManager {
    private static final String TAG = "CloudkitLog_RequestSyncManager";

    /**
     * Builds one delete request per record returned by queryDeleteTotalInfo, from the local item's
     * type and local file id; fileUnSyncTime is passed to the query unchanged. An empty query
     * result gives an empty list, and unlike the download and upload builders no task id is
     * stored.
     */
    public static List<FileOperation> getDeleteFileFolderInfo(String containerName, int fileUnSyncTime) {
        List<SyncTotalFileInfo> totalInfos =
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).queryDeleteTotalInfo(fileUnSyncTime);
        List<FileOperation> list = new ArrayList<>();
        for (SyncTotalFileInfo info : totalInfos) {
            SyncLocalFileInfo localFileInfo = info.localFileInfo;
            CKLogger.d(TAG, "INTERFACE REQUEST --> get local delete info --------> path = " +
                    localFileInfo.getPath() + " , file id = " + info.localFileId + " , parent id = " + localFileInfo.getParentId());
            DeleteItemInfo deleteItemInfo = new DeleteItemInfo(localFileInfo.getType(), info.localFileId, containerName);
            list.add(new FileOperation(3, deleteItemInfo));
        }
        return list;
    }

    /**
     * Builds one download request per cloud-dirty record, aimed at the real path under the
     * parent's local folder. A record whose parent path is unknown or whose cloud name is not a
     * plain file name is skipped, and the loop goes on with the rest.
     */
    public static List<FileOperation> getDirtyDownloadFilesInfo(Context context, String containerName, int fileUnSyncTime) {
        List<SyncTotalFileInfo> totalInfos =
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).queryCloudDirtyFileTotalInfo(fileUnSyncTime);
        List<FileOperation> list = new ArrayList<>();
        for (SyncTotalFileInfo info : totalInfos) {
            SyncLocalFileInfo localFileInfo = info.localFileInfo;
            SyncCloudFileInfo cloudFileInfo = info.cloudFileInfo;
            CKLogger.d(TAG, "INTERFACE REQUEST --> start download to local --------> name = "
                    + cloudFileInfo.name + " , parent id = " + cloudFileInfo.parentId + " , local info is null = " + localFileInfo);
            // Looks up the local specified path of the cloud parent folder; an empty result means
            // that parent has no known path.
            String parentPath = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).queryCloudSpecifiedPathByCloudFileId(cloudFileInfo.parentId);
            // Parent id "0" is treated as the root, whose path is empty. Any other parent with no
            // path gets this record deleted, so it is not offered again.
            if (parentPath.isEmpty() && !cloudFileInfo.parentId.equals("0") ) {
                // 找不到父目录路径（且不是根目录），删除该记录并跳过
                boolean deleteResult = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).deleteRecordInfoByFileId(cloudFileInfo.id);
                CKLogger.e(TAG, "INTERFACE REQUEST --> parent folder is delete = " + deleteResult);
                continue;
            }
            // The cloud name is joined straight into a path, so a name such as "..", "a/b" or one
            // holding a NUL could point outside the parent folder. Such records are skipped but
            // left in the database.
            if (!isPlainFileName(cloudFileInfo.name)) {
                CKLogger.e(TAG, "INTERFACE REQUEST --> invalid cloud file name, skip download = " + cloudFileInfo.name);
                continue;
            }
            // Example: parentPath "/docs" and name "a.txt" give "/docs/a.txt"; at the root,
            // parentPath "" gives "/a.txt" where the separator is "/".
            String absolutePath = new StringBuilder().append(parentPath).append(File.separator).append(cloudFileInfo.name).toString();
            String realPath = SyncFileUtils.convertSpecifiedPathToRealPath(context, absolutePath, containerName);
            FileDownloadInfo downloadInfo = new FileDownloadInfo(
                    cloudFileInfo.id,
                    cloudFileInfo.name,
                    realPath,
                    cloudFileInfo.sha1,
                    false,
                    false,
                    cloudFileInfo.size,
                    cloudFileInfo.modifyTime,
                    null,
                    null,
                    null,
                    context.getApplicationInfo().packageName,
                    containerName);
            list.add(new FileOperation(1, downloadInfo));
            // Stores the request key as the task id of the row for this cloud id, for each request
            // added to the list; the finish callbacks below look rows up by task id.
            FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).updateTaskId(cloudFileInfo.id, downloadInfo.getKey());
        }
        return list;
    }

    /**
     * Builds one upload request per local-dirty record. Each record runs inside its own try, so an
     * exception such as a null local info or sha1 is logged and only that record is dropped.
     */
    public static List<FileOperation> getDirtyUploadFilesInfo(Context context, String containerName, int fileUnSyncTime) {
        List<SyncTotalFileInfo> totalInfos =
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).queryLocalDirtyFileTotalInfo(fileUnSyncTime);
        List<FileOperation> list = new ArrayList<>();
        for (SyncTotalFileInfo info : totalInfos) {
            try {
                SyncLocalFileInfo localFileInfo = info.localFileInfo;
                SyncCloudFileInfo cloudFileInfo = info.cloudFileInfo;
                // Stays null when the record has no cloud side yet; otherwise the upload carries
                // the existing cloud id.
                String cloudFileId = null;
                if (cloudFileInfo != null) {
                    cloudFileId = cloudFileInfo.id;
                }
                String realPath = SyncFileUtils.convertSpecifiedPathToRealPath(context, localFileInfo.getPath(), containerName);
                FileUploadInfo uploadInfo = new FileUploadInfo(
                        localFileInfo.getName(),
                        realPath,
                        localFileInfo.getParentId(),
                        cloudFileId,
                        localFileInfo.getModifyTime(),
                        localFileInfo.getSize(),
                        false,
                        null,
                        null,
                        context.getApplicationInfo().packageName,
                        containerName);
                // Computes fresh item info for the file. When it comes back null, the sha1 check
                // below is skipped and the upload goes ahead with the stored data.
                uploadInfo.createItemInfo(context);
                if (uploadInfo.getItemInfo() != null) {
                    String itemSha1 = localFileInfo.getSha1();
                    String updateSha1 = uploadInfo.getItemInfo().sha1;
                    // A mismatch means the file content no longer matches the stored row. The
                    // request is dropped, and the path is handed to
                    // operateOnLocalFileInfoIfChanged instead.
                    if (!itemSha1.equals(updateSha1)) {
                        // 本地sha1已变化但数据库未更新，交给 operateOnLocalFileInfoIfChanged 处理
                        CKLogger.d(TAG, "INTERFACE REQUEST --> local sha1 has changed but not update!");
                        SyncFileUtils.operateOnLocalFileInfoIfChanged(context, true, containerName, realPath, "UPLOAD_DIRTY");
                        continue;
                    }
                }
                // Fills the MIME type through SyncFileUtils.obtainFileImei before the request is
                // listed.
                String mime = SyncFileUtils.obtainFileImei(context, uploadInfo);
                uploadInfo.setMimeType(mime);
                list.add(new FileOperation(2, uploadInfo));
                CKLogger.d(TAG, "INTERFACE REQUEST --> start upload file to cloud --------> path = " +
                        localFileInfo.getPath() + " , local id = " + info.localFileId + " , parent id = "
                        + localFileInfo.getParentId() + " , cloud info is null = " + cloudFileInfo);
                // Keyed by the local file id here, whereas downloads key the task id by cloud id.
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).updateTaskId(info.localFileId, uploadInfo.getKey());
            } catch (Exception e) {
                CKLogger.e(TAG, "INTERFACE REQUEST --> ERROR:get dirty file info error !" + e);
            }
        }
        return list;
    }

    /**
     * Builds one create-folder request per local folder not yet synced, from the folder's name and
     * local parent id only; the path is only logged.
     */
    public static ArrayList<FileOperation> getLocalUnSyncedFolderInfo(String containerName, int fileUnSyncTime) {
        List<SyncTotalFileInfo> totalInfos =
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).queryLocalUnSyncFolderTotalInfo(fileUnSyncTime);
        ArrayList<FileOperation> list = new ArrayList<>();
        for (SyncTotalFileInfo info : totalInfos) {
            // create local folder on cloud
            CKLogger.d(TAG, "INTERFACE REQUEST --> start create folder to cloud --------> path = " +
                    info.localFileInfo.getPath() + " , local id = "
                    + info.localFileId + " , parent id = " + info.localFileInfo.getParentId() + " , cloud info is null = " + info.cloudFileInfo);
            CreateFolderInfo folderInfo = new CreateFolderInfo(
                    info.localFileInfo.getName(),
                    info.localFileInfo.getParentId(),
                    containerName);
            list.add(new FileOperation(4, folderInfo));
        }
        return list;
    }

    /**
     * Accepts a single path segment only. It rejects null, empty, "." and "..", and any name
     * holding '/', the platform separator or a NUL character. Example: "a.txt" passes, while
     * "../x" and "b/c" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Thin pass-through to the container's database manager, with the last flag fixed to true.
     */
    public static boolean insertOrUpdateLocalFileInfo(String containerName, String localPath, String absolutePath, SyncLocalFileInfo localFileInfo) {
        return FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).insertOrUpdateLocalFileInfo(localPath, absolutePath, localFileInfo, true);
    }


    /**
     * Applies a finished delete to the database. A missing record, or one without local info, ends
     * the call. A local record still in INIT status has its full info written back instead of
     * being removed. Any other record has its rows deleted.
     */
    public static void updateDeleteStatusInfo(DeleteItemInfo itemInfo, String containerName) {
        SyncTotalFileInfo localFileInfoByID = FileSyncOperationManager
                .getOperation().getDatabaseManagerByContainer(containerName).queryTotalFileInfoByFileId(itemInfo.getFileId());
        if (localFileInfoByID == null || localFileInfoByID.localFileInfo == null) {
            //本地已经没有记录，不需要删除
            CKLogger.d(TAG, "INTERFACE REQUEST --> update delete status info but local record has remove , end this delete-----------> "
                    + localFileInfoByID + " , " + itemInfo);
            return;
        }
        // The updateAllInfoToLocalFile call sits inside the log message, so building this log
        // string is what performs the update; removing or guarding the log would drop it.
        if (localFileInfoByID.localFileInfo.getStatus().equals(LocalStatus.INIT.toString())) {
            // 本地只有初始化信息，将全部信息更新到本地
            CKLogger
                    .d(TAG, "INTERFACE REQUEST --> update delete status info but local init insert new local info -----------> "
                            + FileSyncOperationManager.getOperation()
                            .getDatabaseManagerByContainer(containerName).updateAllInfoToLocalFile(localFileInfoByID)
                            + " \n [" + localFileInfoByID + " , " + itemInfo + " ] ");
        } else {
            // 删除数据库中对应的记录
            List<String> deleteList = new ArrayList<>();
            // Any type other than "folder" is handled as a single file. For a folder, every file
            // id found under it by parent id is deleted one at a time; a failed delete is only
            // logged and the loop continues.
            if (itemInfo.getType().equals("folder")) {
                deleteList = FileSyncOperationManager
                    .getOperation().getDatabaseManagerByContainer(containerName).queryAllFileIdUnderSpecPathByParentId(itemInfo.getFileId());
            } else {
                deleteList.add(itemInfo.getFileId());
            }
            CKLogger.d(TAG, "INTERFACE REQUEST --> start remove record for check delete interface -----------> " + deleteList);
            for (String deleteId : deleteList) {
                boolean result = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).deleteRecordInfoByFileId(deleteId);
                CKLogger.d(TAG, "INTERFACE REQUEST --> remove record for check delete interface , delete id = " + deleteId + " , is success = " + result);
            }
        }
    }

    /**
     * Passes the finished download's key, row id and path to the database manager's
     * updateLocalInfoByTaskId; nothing is checked here.
     */
    public static void updateDownloadFileInfoToLocal(String fileSyncKey, long rowId, String stringFilePath, String containerName) {
        CKLogger.d(TAG, "INTERFACE REQUEST -->  ----------- download finish ----------- , update database = " + stringFilePath);
        FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).updateLocalInfoByTaskId(fileSyncKey, rowId, stringFilePath);
    }

    public static void updateFolderInfoToLocal(SyncCloudFileInfo createFolderResultInfo, String containerName) {
        CKLogger.d(TAG, "INTERFACE REQUEST --> start update folder info from create folder interface -----------> "
                + createFolderResultInfo);
        // A null result or one flagged hasError is only logged. Otherwise the local record is
        // found by the result's parent id and name, and both are passed to operateCloudFolderInfo.
        if (createFolderResultInfo != null && !createFolderResultInfo.hasError) {
            SyncTotalFileInfo info = FileSyncOperationManager.getOperation()
                    .getDatabaseManagerByContainer(containerName).queryTotalInfoByParentIdAndName(createFolderResultInfo.parentId, createFolderResultInfo.name);
            if (info == null || info.localFileInfo == null) {
                CKLogger.e(TAG, "INTERFACE REQUEST --> update folder info , but local total info null " + info);
                return;
            }
            boolean result = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).operateCloudFolderInfo(createFolderResultInfo, info, "FOLDER UPDATE");
            CKLogger.d(TAG, "INTERFACE REQUEST --> update folder info from create folder interface end -----------> " + result);
        } else {
            CKLogger.e(TAG, "INTERFACE REQUEST --> update folder info , but cloud info is null or error!");
        }
    }

    /**
     * Applies a finished upload. The record is found by task id and must still have local info
     * under the same parent that the cloud reports; otherwise nothing is written. cloudInfo must
     * be non-null, since its parentId is read in this check.
     */
    public static void updateUploadFileInfoToLocal(Context context, String fileSyncKey, SyncCloudFileInfo cloudInfo, String containerName) {
        SyncTotalFileInfo totalFileInfo = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerName).querySyncTotalInfoByTaskId(fileSyncKey);
        if (totalFileInfo != null && totalFileInfo.localFileInfo != null && totalFileInfo.localFileInfo.getParentId().equals(cloudInfo.parentId)) {
            // The stored cloud id differs from the returned one, so the result is dropped without
            // writing.
            if (totalFileInfo.cloudFileInfo != null && !totalFileInfo.cloudFileInfo.id.equals(cloudInfo.id)) {
                CKLogger.d(TAG, "INTERFACE REQUEST --> local file has diff id , end this uploading!  cloud = " + cloudInfo + " \n  local = " + totalFileInfo);
                return;
            } else {
                // && binds tighter than ||, so this reads as (same sha1 and INIT status) or a
                // different name. Example: equal sha1, non-INIT status and equal names give false
                // and fall to the "local file has modify" branch; any name difference enters here
                // whatever the sha1.
                if (totalFileInfo.localFileInfo.getSha1().equals(cloudInfo.sha1)
                        && totalFileInfo.localFileInfo.getStatus().equals(LocalStatus.INIT.toString())
                        || !totalFileInfo.localFileInfo.getName().equals(cloudInfo.name)) {
                    if (!totalFileInfo.localFileInfo.getName().equals(cloudInfo.name)) {
                        // 本地文件名与云端名称不一致，将本地文件重命名为云端名称
                        String realPath = SyncFileUtils.convertSpecifiedPathToRealPath(context, totalFileInfo.localFileInfo.getPath(), containerName);
                        File targetFile = new File(realPath);
                        // The cloud can return a name different from the local one, and the local
                        // file is then renamed to match. If the file is gone, has no parent, or
                        // the cloud name is not plain, nothing is renamed or written and nothing
                        // is logged.
                        if (targetFile.exists() && targetFile.getParentFile() != null && isPlainFileName(cloudInfo.name)) {
                            File newFile = new File(targetFile.getParentFile().getAbsolutePath() + File.separator + cloudInfo.name);
                            // Both paths go to setSkipObserverPath before renameTo, because the
                            // rename itself raises MOVED_FROM on the old path and MOVED_TO on the
                            // new one.
                            HashSet<Integer> changeMode = new HashSet<>();
                            changeMode.add(FileObserver.MOVED_FROM);
                            FileSyncOperationManager.getOperation().setSkipObserverPath(containerName, realPath, changeMode);
                            changeMode = new HashSet<>();
                            changeMode.add(FileObserver.MOVED_TO);
                            FileSyncOperationManager.getOperation().setSkipObserverPath(containerName, newFile.getAbsolutePath(), changeMode);
                            // If renameTo fails, no database row is touched.
                            if (targetFile.renameTo(newFile)) {
                                String afterRenameSpecPath = SyncFileUtils.convertRealPathToSpecifiedPath(context, newFile.getAbsolutePath(), containerName);
                                // The new local info keeps the parent id, type, size, sha1 and
                                // status, and takes the new path, name and modification time from
                                // after the rename.
                                SyncLocalFileInfo rename = new SyncLocalFileInfo(totalFileInfo.localFileInfo.getParentId(), afterRenameSpecPath,
                                        newFile.getName(), totalFileInfo.localFileInfo.getType(), totalFileInfo.localFileInfo.getSize()
                                        , newFile.lastModified(), totalFileInfo.localFileInfo.getSha1(), 0, totalFileInfo.localFileInfo.getStatus(), 0);
                                boolean localUpdate = FileSyncOperationManager.getOperation()
                                        .getDatabaseManagerByContainer(containerName).updateLocalFileInfoByTaskId(rename, fileSyncKey);
                                // The cloud info is written only when the local update succeeded;
                                // otherwise localUpdate stays false, and the log shows it.
                                localUpdate = localUpdate ? FileSyncOperationManager.getOperation()
                                        .getDatabaseManagerByContainer(containerName).updateCloudFileInfoByTaskId(cloudInfo, fileSyncKey) : localUpdate;
                                CKLogger.d(TAG, "INTERFACE REQUEST --> ----------- upload end ----------- , local rename = " + localUpdate
                                        + " , cloud name = " + cloudInfo.name + " , path = " + afterRenameSpecPath);
                            }
                        }
                    } else {
                        // Names match, and sha1 and INIT status match too, so only the cloud info
                        // is stored.
                        boolean result = FileSyncOperationManager.getOperation()
                                .getDatabaseManagerByContainer(containerName).updateCloudFileInfoByTaskId(cloudInfo, fileSyncKey);
                        CKLogger.d(TAG, "INTERFACE REQUEST -->  ----------- upload end ----------- , update database = " + cloudInfo + " is update = " + result);
                    }
                } else {
                    // The name is the same, but the sha1 changed or the status is not INIT. The
                    // same cloud update runs as in the branch above; only the log differs.
                    CKLogger.d(TAG, "INTERFACE REQUEST --> local file has modify , need update cloud info!  cloud = "
                            + cloudInfo + " \n  local = " + totalFileInfo);
                    boolean result = FileSyncOperationManager.getOperation()
                            .getDatabaseManagerByContainer(containerName).updateCloudFileInfoByTaskId(cloudInfo, fileSyncKey);
                    CKLogger.d(TAG, "INTERFACE REQUEST -->  ----------- upload end ----------- , update database = " + cloudInfo + " is update = " + result);
                }
            }
        } else {
            CKLogger.d(TAG, "INTERFACE REQUEST --> local file has changed , end this uploading!  cloud = " + cloudInfo + " \n  local = " + totalFileInfo);
        }
    }
}
