/*
 * Applies one batch of cloud metadata to the local sync database and to the files on disk.
 * startPullDataForSyncCloudMeta runs a local scan on the calling thread, then makes two passes
 * over the batch, folders before files, and saves the sync token only if both passes return. Each
 * cloud item is matched to stored records by cloud id, by path, or both. Conflicts go to resolvers
 * whose branch is picked by the shared CLOUD_FIRST and LOCAL_FIRST flags, with a merge branch when
 * neither is set. The volatile sSyncMeta flag, read through getSyncMetaStatus, is true while a
 * pull runs.
 */
package com.xiaomi.cloudkit.filesync.sync;

import android.content.Context;


import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.FolderInfo;
import com.xiaomi.cloudkit.filesync.infos.LocalStatus;
import com.xiaomi.cloudkit.filesync.infos.SyncLocalFileInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncLocalFolderInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTargetInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTotalFileInfo;
import com.xiaomi.cloudkit.filesync.protocol.CKFileSyncData;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;
import com.xiaomi.cloudkit.filesync.util.Encode;
import com.xiaomi.cloudkit.filesync.util.FileOperationUtils;
import com.xiaomi.cloudkit.filesync.util.FileSyncOperationManager;
import com.xiaomi.cloudkit.filesync.util.SyncConfigHelper;
import com.xiaomi.cloudkit.filesync.util.SyncFileUtils;
import com.xiaomi.cloudkit.filesync.util.SyncTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class SyncManager {
    public static final String TAG = "CloudkitLog_SyncManager";
    /**
     * Written only by startPullDataForSyncCloudMeta and read by getSyncMetaStatus. It is volatile
     * so a read from another thread sees the latest write without locking.
     */
    private static volatile boolean sSyncMeta = false;
    /**
     * Strategy flags read by every resolver below. Each resolver tests CLOUD_FIRST before
     * LOCAL_FIRST, so if both are true the cloud-first branch wins. With both false, which is the
     * default, the file resolvers take their merge branch and the folder resolvers behave as in
     * local first. They are plain mutable statics, so a change applies to the next resolver call.
     */
    public static boolean LOCAL_FIRST = false;
    public static boolean CLOUD_FIRST = false;

    /**
     * Entry point for one pull. The local scan runs on the caller's thread and has returned before
     * any cloud item is compared. Any exception from the scan or from either pass propagates to
     * the caller, for example the IllegalStateException thrown on inconsistent records. In that
     * case the token is not saved, but the flag is still cleared in finally.
     */
    public static void startPullDataForSyncCloudMeta(Context context, String container,
                                                     CKFileSyncData ckFileSyncData) {
        // Set before the local scan, and cleared when the pull ends, whether normally or not.
        sSyncMeta = true;
        try {
            FileSyncOperationManager.getOperation().startLocalScannerWithCallerThread(context);
            CKLogger.d(TAG,
                    "----------------------- begin pull cloud meta data ----------------------- "
                            + ckFileSyncData);
            // Folders go first so that the file pass can find the parent folder records written
            // earlier in this same pull, both when it builds paths and when it checks parent
            // status.
            operateCloudFolderMeta(context, container, ckFileSyncData);
            operateCloudFileMeta(context, container, ckFileSyncData);
            // save sync token
            saveSyncToken(context,ckFileSyncData.getZoneId(), ckFileSyncData.getSyncToken());
        } finally {
            // Runs on normal return and on exception alike, so the flag cannot stay true after a
            // failed pull.
            sSyncMeta = false;
        }
    }

    /**
     * Stores the token through SyncConfigHelper and logs whether it was saved; a failed save is
     * only logged and never thrown. The pull passes the batch's zone id here as the container key,
     * not the container argument it received.
     */
    public static void saveSyncToken(Context context,String container, String token) {
        boolean isSaveSyncToken = SyncConfigHelper.setSyncToken(context, container, token);
        CKLogger.d(TAG, "sync meta end , token = " + token + " , is saved = " + isSaveSyncToken);
    }

    public static void operateCloudFileMeta(Context context, String container, CKFileSyncData ckfileSyncData) {
        compareLocalFileInfoToSync(context, container, ckfileSyncData);
    }

    /**
     * Handles each non-folder item in the batch, in list order. A status of normal means the file
     * exists in the cloud; any other status is handled as a cloud deletion. The stored record is
     * looked up first by cloud id. When that finds nothing, the lookup uses the path built from
     * the parent's stored cloud path plus the item name, which can find a record made from local
     * data only.
     */
    public static void compareLocalFileInfoToSync(Context context, String container,
                                                  CKFileSyncData ckfileSyncData) {
        List<SyncCloudFileInfo> data = ckfileSyncData.getFileList();
        for (SyncCloudFileInfo item : data) {
            // Folder items are left to compareLocalFolderInfoToSync and are skipped here.
            if (!"folder".equals(item.type)) {
                // start log
                CKLogger.d(TAG,
                        "SYNC META--> FILE--> receive file info from cloud , sync meta start ------------ FILE START "
                                + item + " ------------");
                // Rejecting bad names here keeps the path built below exactly one level under its
                // parent; see isValidItemName.
                if (!isValidItemName(item.name)) {
                    CKLogger.e(TAG, "SYNC META--> FILE--> invalid file name , ignore this meta!");
                    logFileSyncEnd();
                    continue;
                }
                //父文件夹是否已经被删除判断
                if (!isParentFolderPathExist(container, item, "FILE")) {
                    logFileSyncEnd();
                    continue;
                }
                //取出文件路径
                StringBuilder path =
                        new StringBuilder(FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                .queryCloudSpecifiedPathByCloudFileId(item.parentId));
                // Example: a parent with the stored cloud path /docs and an item named a.txt give
                // path1 = /docs/a.txt on a platform whose separator is /.
                path.append(File.separator).append(item.name);
                String path1 = path.toString();
                CKLogger.d(TAG,
                        "SYNC META--> FILE--> receive file info from cloud , get cloud file path = "
                                + path1);
                // Primary lookup by cloud id; a hit means a record is already bound to this cloud
                // file.
                SyncTotalFileInfo totalInfo = FileSyncOperationManager.getOperation()
                        .getDatabaseManagerByContainer(container).queryTotalFileInfoByFileId(item.id);
                CKLogger.d(TAG,
                        "SYNC META--> FILE--> receive file info from cloud , get total by file id = "
                                + totalInfo);
                // Only the exact string normal takes this branch; every other status value falls
                // through to the deletion branch below.
                if (item.status.equals("normal")) {
                    // First case: the id record holds both cloud and local info. The checks that
                    // follow compare the ids, and the cloud path against the stored local path,
                    // before anything is written.
                    if (totalInfo != null && totalInfo.cloudFileInfo != null
                            && totalInfo.localFileInfo != null) {
                        CKLogger.d(TAG,
                                "SYNC META--> FILE--> cloud and local info all exist in database!");
                        SyncFileUtils.checkLocalCloudFileIdValid(totalInfo.cloudFileInfo.id,
                                totalInfo.localFileId, item.id);
                        SyncFileUtils.checkCloudPathEqualsLocalPath(path1,
                                totalInfo.localFileInfo.getPath());
                        // The local copy was deleted while the cloud copy remained. If the local
                        // hash equals the incoming cloud hash, the deleted content matches the
                        // cloud and the item is skipped with no write. Otherwise the cloud content
                        // changed, and the deletion conflict goes to
                        // resolveLocalDeletedConflictsForFiles.
                        if (totalInfo.localFileInfo.getStatus()
                                .equals(LocalStatus.DELETE.toString())) {
                            CKLogger.d(TAG,
                                    "SYNC META--> FILE--> cloud and local info all exist in database , cloud normal , but local delete!");
                            if (totalInfo.localFileInfo.getSha1().equals(item.sha1)) {
                                CKLogger.d(TAG,
                                        "SYNC META--> FILE--> cloud and local info all exist in database , cloud normal , but local delete , local sha1 equals cloud , ignore.");
                                continue;
                            }
                            resolveLocalDeletedConflictsForFiles(container, item, totalInfo);
                        } else {
                            CKLogger.d(TAG,
                                    "SYNC META--> FILE--> cloud and local info all exist in database , cloud normal , local normal!");
                            // Both sides are live, so the cloud, local and target hashes are
                            // compared three ways; see
                            // operateOnLocalCloudWithSameFileForUpdateMeta.
                            operateOnLocalCloudWithSameFileForUpdateMeta(context, container, item,
                                    totalInfo);
                        }
                    } else if (totalInfo == null) {
                        // Second case: no record has this cloud id, so the code falls back to the
                        // record at the same path, if there is one.
                        SyncTotalFileInfo totalInfo1 =
                                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                        .queryTotalInfoBySpecifiedPath(path1);
                        CKLogger.d(TAG,
                                "SYNC META--> FILE--> sync NORMAL info , total by path = "
                                        + totalInfo1);
                        if (totalInfo1 != null) {
                            // A record at this path already carries cloud info, although the id
                            // lookup found nothing for this item. The incoming cloud info, with
                            // its path set, is written against that record's existing cloud id.
                            if (totalInfo1.cloudFileInfo != null) {
                                CKLogger.e(TAG,
                                        "SYNC META--> FILE--> same path has two file id !");
                                item.setSpecPath(path1);
                                operateOnLocalIdToCloudId(container,
                                        totalInfo1.cloudFileInfo.id, item);
                            } else {
                                // The path record was built from local data only. Such a record
                                // must not be marked deleted; if it is, the exception aborts the
                                // whole pull. Otherwise its hashes are compared in the same way as
                                // in the first case.
                                if (totalInfo1.localFileInfo.getStatus()
                                        .equals(LocalStatus.DELETE.toString())) {
                                    CKLogger.e(TAG,
                                            "ERROR:--> unSync info should not have delete status !");
                                    throw new IllegalStateException(
                                            "ERROR:--> unSync info should not have delete status !");
                                }
                                operateOnLocalCloudWithSameFileForUpdateMeta(context,
                                        container, item, totalInfo1);
                            }
                            // This task belongs to the path record. The id-based cancel after this
                            // chain cannot reach it, because totalInfo is null in this case.
                            if (totalInfo1.getTaskId() != null) {
                                SyncTaskManager.cancelSyncTaskIfNeed(totalInfo1);
                            }
                        } else {
                            // No record exists at all, so the disk decides. A file present at the
                            // real path is recorded and then compared; otherwise only the cloud
                            // info is stored, keyed by its cloud id.
                            String realPath = SyncFileUtils.convertSpecifiedPathToRealPath(context,
                                    path1, container);
                            File realFile = new File(realPath);
                            if (realFile.exists()) {
                                operateOnLocalRealExistFileForUpdateMeta(context, container,
                                        item, realPath, path1);
                            } else {
                                operateOnOnlyCloudInfoForUpdateMeta(container, item, path1);
                            }
                        }
                    } else if (totalInfo.cloudFileInfo == null) {
                        // Third case: the id matched, but the record has no cloud info. The code
                        // treats this as an inconsistent state and aborts the pull.
                        throw new IllegalStateException(
                                "ERROR:--> has cloud id but cloud info is null !");
                    } else {
                        // Fourth case: only cloud info is stored under this id, and it is
                        // overwritten with the incoming info and path.
                        operateOnOnlyCloudInfoForUpdateMeta(container, item, path1);
                    }
                    // Runs for each normal-status case that reaches this point with an id record
                    // holding a task id. The equal-hash skip in the first case continues before
                    // this point and never reaches it.
                    if (totalInfo != null && totalInfo.getTaskId() != null) {
                        SyncTaskManager.cancelSyncTaskIfNeed(totalInfo);
                    }
                } else {
                    // file deleted on cloud
                    if (totalInfo != null && totalInfo.cloudFileInfo != null
                            && totalInfo.localFileInfo != null) {
                        // Deletion where both sides are recorded. The same id and path checks run
                        // before any record or file is touched.
                        SyncFileUtils.checkLocalCloudFileIdValid(totalInfo.cloudFileInfo.id,
                                totalInfo.localFileId, item.id);
                        SyncFileUtils.checkCloudPathEqualsLocalPath(path1,
                                totalInfo.localFileInfo.getPath());
                        // The local side is already marked deleted, so only the database record is
                        // left to remove, keyed by the local file id.
                        if (totalInfo.localFileInfo.getStatus()
                                .equals(LocalStatus.DELETE.toString())) {
                            operateOnRemoveRecord(container, totalInfo.localFileId);
                        } else {
                            // Example: a local sha1 of abc with a target sync sha1 of abc means
                            // the local file has not changed since the target was recorded, so it
                            // is deleted along with the cloud copy. A local sha1 of xyz against
                            // abc means a local edit, and the conflict resolver decides instead.
                            if (!totalInfo.localFileInfo.getSha1()
                                    .equals(totalInfo.targetFileInfo.getTargetSyncSha1())) {
                                resolveCloudDeletedConflictsForFiles(context,
                                        container, totalInfo);
                            } else {
                                operateOnCloudDeletedFile(context, container,
                                        totalInfo);
                            }
                        }
                    } else if (totalInfo != null) {
                        // A record with cloud info but no local info has only its record removed,
                        // keyed by cloud id. A record with neither side is left untouched.
                        if (totalInfo.cloudFileInfo != null) {
                            operateOnRemoveRecord(container, totalInfo.cloudFileInfo.id);
                        }
                    } else {
                        // No record by id, so the record at the same path is checked; it may have
                        // been made from local data only.
                        SyncTotalFileInfo totalInfo1 =
                                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                        .queryTotalInfoBySpecifiedPath(path1);
                        CKLogger.d(TAG,
                                "SYNC META--> FILE--> sync DELETE info , total by path = "
                                        + totalInfo1);
                        // A path record bound to a different cloud id is left alone, and this item
                        // is skipped.
                        if (!checkSameLocalPathValid(item, totalInfo1, "FILE")) {
                            logFolderSyncEnd();
                            continue;
                        }
                        // Compares the file on disk at this path with the deleted cloud file; see
                        // operateOnLocalRealExistWithCloudDelete.
                        operateOnLocalRealExistWithCloudDelete(context, item,
                                totalInfo1, container, path1);
                    }
                    // In the deletion branch only the id record's task is cancelled; a path
                    // record's task is not.
                    if (totalInfo != null && totalInfo.getTaskId() != null) {
                        SyncTaskManager.cancelSyncTaskIfNeed(totalInfo);
                    }
                }
                // end log
                logFileSyncEnd();
            }
        }
    }

    public static void logFileSyncEnd() {
        CKLogger.d(TAG,
                "SYNC META-->FILE--> receive file info from cloud , sync meta end   ------------ FILE END  ------------");
    }

    /**
     * Called when no record exists but a file is on disk at the cloud path. The file is first
     * recorded from disk; the new record is then read back by path and compared three ways with
     * the cloud info. If the insert reports failure, or the re-read finds nothing, the item ends
     * without further writes.
     */
    public static void operateOnLocalRealExistFileForUpdateMeta(Context context, String container,
                                                                SyncCloudFileInfo item,
                                                                String realPath, String path) {
        boolean isInsertNewLocalFile = FileOperationUtils.insertFileInfoOnlyStorageLocalByAbsPath(context,
                container, realPath);
        CKLogger.d(TAG, "SYNC META--> insert new local file , is insert = " + isInsertNewLocalFile);
        if (isInsertNewLocalFile) {
            SyncTotalFileInfo totalInfo =
                    FileSyncOperationManager.getOperation()
                            .getDatabaseManagerByContainer(container).queryTotalInfoBySpecifiedPath(path);
            if (totalInfo != null) {
                operateOnLocalCloudWithSameFileForUpdateMeta(context, container, item, totalInfo);
            }
        }
    }

    /**
     * Handles a cloud deletion for an item that has no id record. A missing path record is first
     * built from the file on disk and read back. If the file's content hashes to the deleted cloud
     * file's sha1, the file and its record are both deleted. Otherwise the local content differs,
     * and the cloud-deleted resolver decides. If no record can be obtained, nothing happens.
     */
    public static void operateOnLocalRealExistWithCloudDelete(Context context, SyncCloudFileInfo cloudInfo,
                                                              SyncTotalFileInfo totalInfo, String container,
                                                              String path) {
        String realPath = SyncFileUtils.convertSpecifiedPathToRealPath(context, path, container);
        if (totalInfo == null) {
            boolean isInsert = FileOperationUtils.insertFileInfoOnlyStorageLocalByAbsPath(context,
                    container, realPath);
            CKLogger.d(TAG, "SYNC META--> insert new local file , is insert = " + isInsert);
            totalInfo = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                    .queryTotalInfoBySpecifiedPath(path);
        }
        CKLogger.d(TAG,
                "operate on cloud delete status for = " + cloudInfo + " , local has db info = " + totalInfo);
        if (totalInfo != null) {
            File localFile = new File(realPath);
            String localSha1 = Encode.SHA1Encode(localFile);
            if (cloudInfo.sha1.equals(localSha1)) {
                // The skip entry is registered before the delete, so it is already in place when
                // the delete on this path happens.
                HashSet<Integer> observerTypes = new HashSet<>();
                // FileObserver.DELETE
                observerTypes.add(512);
                FileSyncOperationManager.getOperation().setSkipObserverPath(container, realPath, observerTypes);
                // The record is removed whether or not the disk delete succeeded; both results are
                // only logged.
                boolean isDelete = localFile.delete();
                boolean isDeleteRecord = FileSyncOperationManager.getOperation()
                        .getDatabaseManagerByContainer(container).deleteRecordInfoByFileId(totalInfo.localFileId);
                CKLogger.d(TAG,
                        "operate on cloud delete status with same local path in local , and it sha1 equals , need delete = "
                                + isDelete + " , delete record = " + isDeleteRecord);
                return;
            }
            resolveCloudDeletedConflictsForFiles(context, container, totalInfo);
        }
    }

    public static void operateCloudFolderMeta(Context context, String container, CKFileSyncData ckfileSyncData) {
        compareLocalFolderInfoToSync(context, container, ckfileSyncData);
    }

    /**
     * Handles each folder item in the batch, in list order. Unlike the file pass, a normal folder
     * is matched by path only, and a purged folder is matched by cloud id first and then by path.
     * Any other status is only logged. New folders are created with mkdir, which creates only the
     * last directory, so the parent directory must already exist on disk for a new folder to be
     * recorded.
     */
    public static void compareLocalFolderInfoToSync(Context context, String container,
                                                    CKFileSyncData ckfileSyncData) {
        List<SyncCloudFileInfo> data = ckfileSyncData.getFileList();
        for (SyncCloudFileInfo item : data) {
            if ("folder".equals(item.type)) {
                // Same name rule as for files; see isValidItemName.
                if (!isValidItemName(item.name)) {
                    CKLogger.e(TAG, "SYNC META--> FOLDER--> invalid folder name , ignore this meta!");
                    logFolderSyncEnd();
                    continue;
                }
                // parent folder not exist , not sync
                if (!isParentFolderPathExist(container, item, "FOLDER")) {
                    logFolderSyncEnd();
                    continue;
                }
                CKLogger.d(TAG,
                        "SYNC META--> FOLDER--> receive folder info from cloud , sync meta start ------------ FOLDER START "
                                + item + " ------------");
                // Normal status: the folder exists in the cloud and is matched by its full path,
                // built from the parent's stored cloud path plus the folder name.
                if (item.status.equals("normal")) {
                    StringBuilder path =
                            new StringBuilder(FileSyncOperationManager.getOperation()
                                    .getDatabaseManagerByContainer(container)
                                    .queryCloudSpecifiedPathByCloudFileId(item.parentId));
                    path.append(File.separator).append(item.name);
                    String fullPath = path.toString();
                    CKLogger.d(TAG,
                            "SYNC META--> FOLDER--> cloud NORMAL status to sync , get cloud folder path by parent id , path = "
                                    + fullPath);
                    SyncTotalFileInfo totalInfo =
                            FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                    .queryTotalInfoBySpecifiedPath(fullPath);
                    CKLogger.d(TAG,
                            "SYNC META--> FOLDER--> cloud NORMAL status to sync , get cloud folder total by specified path , total  = "
                                    + totalInfo);
                    // A record exists at this path. If it is bound to a different cloud id, it is
                    // left alone and this item is skipped.
                    if (totalInfo != null) {
                        if (!checkSameLocalPathValid(item, totalInfo, "FOLDER")) {
                            logFolderSyncEnd();
                            continue;
                        }
                        // A folder record that holds cloud info must also hold local info; if it
                        // does not, the pull is aborted with the exception.
                        if (totalInfo.cloudFileInfo != null) {
                            if (totalInfo.localFileInfo == null) {
                                CKLogger.e(TAG,
                                        "ERROR:--> folder cloud info is not null but local info is null");
                                throw new IllegalStateException(
                                        "ERROR:--> folder cloud info is not null but local info is null");
                            }
                            // check name and parent id
                            SyncFileUtils.checkLocalCloudNameAndParentId(item, totalInfo.localFileInfo);
                            SyncFileUtils.checkLocalCloudFileIdValid(totalInfo.cloudFileInfo.id,
                                    totalInfo.localFileId, item.id);
                            SyncFileUtils.checkCloudPathEqualsLocalPath(fullPath,
                                    totalInfo.localFileInfo.getPath());
                            // A live local folder simply takes the new cloud info. A folder
                            // deleted locally goes to resolveFolderConflictsBetweenDeletion, which
                            // recreates it only under cloud first.
                            boolean isLocalDeleted =
                                    totalInfo.localFileInfo.getStatus().equals(LocalStatus.DELETE.toString());
                            boolean isUpdate = !isLocalDeleted
                                    ? FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                    .updateCloudFolderInfoByLocalFileId(item, totalInfo.localFileId)
                                    : resolveFolderConflictsBetweenDeletion(context, totalInfo, item, container,
                                    fullPath);
                            CKLogger.d(TAG,
                                    "SYNC META--> FOLDER--> local already has cloud and local database info , only update = "
                                            + isUpdate);
                        } else {
                            // Record made from local data only: a live local folder is linked with
                            // the cloud item, and null is passed so no new local folder info is
                            // supplied. A local record marked deleted, or a record without local
                            // info, gets no write.
                            if (totalInfo.localFileInfo != null
                                    && !totalInfo.localFileInfo.getStatus()
                                    .equals(LocalStatus.DELETE.toString())) {
                                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                        .operateLocalFolderInfoForSyncMeta(item, totalInfo, null);
                            }
                        }
                    } else {
                        // No record exists at this path, so the folder is created on disk and
                        // recorded with both its cloud info and its local info.
                        File folder = new File(
                                SyncFileUtils.convertSpecifiedPathToRealPath(context, fullPath, container));
                        CKLogger.d(TAG,
                                "SYNC META--> FOLDER--> only cloud folder , need to create new one to local , path = "
                                        + folder.getAbsolutePath());
                        HashSet<Integer> observerTypes = new HashSet<>();
                        // FileObserver.CREATE
                        observerTypes.add(256);
                        FileSyncOperationManager.getOperation().setSkipObserverPath(container, folder.getAbsolutePath(),
                                observerTypes);
                        // A folder already on disk counts as success and is recorded without
                        // calling mkdir. If mkdir fails, for example because the parent directory
                        // is missing, nothing is recorded.
                        if (folder.exists() || folder.mkdir()) {
                            // The local folder info reuses the cloud id, name, parent id and path,
                            // takes its time from the folder on disk, and starts in INIT status.
                            FolderInfo localFolderInfo =
                                    new FolderInfo(item.id, item.name, item.parentId, fullPath,
                                            "folder",
                                            String.valueOf(folder.lastModified()),
                                            LocalStatus.INIT.toString());
                            boolean isInsert = FileSyncOperationManager.getOperation()
                                    .getDatabaseManagerByContainer(container)
                                    .insertCloudLocalFolderInfo(item, localFolderInfo);
                            CKLogger.d(TAG, "SYNC META--> FOLDER--> only cloud folder , insert to database , success = " + isInsert);
                        }
                    }
                } else if (item.status.equals("purged")) {
                    // Purged: the folder was removed in the cloud. The record bound to this cloud
                    // id is tried first.
                    SyncTotalFileInfo totalInfo =
                            FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                    .queryTotalFileInfoByFileId(item.id);
                    if (totalInfo != null) {
                        // These checks run before anything on disk is deleted: the record is
                        // checked against the folder type, and the cloud path against the stored
                        // local path.
                        SyncFileUtils.checkValidExtension("folder", totalInfo.localFileInfo);
                        // Unlike the normal branch, the path is looked up by the folder's own
                        // cloud id, because the folder has a record of its own.
                        String path = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                .queryCloudSpecifiedPathByCloudFileId(item.id);
                        SyncFileUtils.checkCloudPathEqualsLocalPath(path,
                                totalInfo.localFileInfo.getPath());
                        String realPath = SyncFileUtils.convertSpecifiedPathToRealPath(context, path, container);
                        CKLogger.d(TAG,
                                "SYNC META--> FOLDER--> cloud DELETE: cloud has been deleted and the local also needs to be deleted , path = "
                                        + realPath);
                        // Deletes the folder tree on disk and then the records under it. The cloud
                        // id is passed as the id whose descendants are queried.
                        deleteRealLocalFolderAndDatabaseRecord(realPath, item.id, totalInfo, container);
                    } else {
                        // No id record, so the path is built from the parent and the name, as in
                        // the normal branch, and the record at that path is looked up.
                        StringBuilder path =
                                new StringBuilder(FileSyncOperationManager.getOperation()
                                        .getDatabaseManagerByContainer(container)
                                        .queryCloudSpecifiedPathByCloudFileId(item.parentId));
                        path.append(File.separator).append(item.name);
                        String fullPath = path.toString();
                        SyncTotalFileInfo totalInfo1 =
                                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                        .queryTotalInfoBySpecifiedPath(fullPath);
                        if (!checkSameLocalPathValid(item, totalInfo1, "FOLDER")) {
                            logFolderSyncEnd();
                            continue;
                        }
                        CKLogger.d(TAG,
                                "SYNC META--> FOLDER--> cloud DELETE: get data with only local info in database , total info by path = "
                                        + totalInfo1);
                        String realPath = SyncFileUtils.convertSpecifiedPathToRealPath(context, fullPath, container);
                        // A path record was found. If its local side is already marked deleted,
                        // the disk folder and the records are cleared. A live local folder goes to
                        // resolveFolderConflictsBetweenLocalAndCloud, which deletes it only under
                        // cloud first.
                        if (totalInfo1 != null) {
                            String msg;
                            if (totalInfo1.localFileInfo.getStatus().equals(LocalStatus.DELETE.toString())) {
                                msg = "SYNC META--> FOLDER-->cloud DELETE: get data with only local info in database , start remove record!";
                                CKLogger.d(TAG, msg);
                                deleteRealLocalFolderAndDatabaseRecord(realPath, totalInfo1.localFileId, totalInfo1, container);
                            } else {
                                msg = "SYNC META--> FOLDER--> cloud DELETE: get data with only local info in database , start resolve conflicts!";
                                CKLogger.d(TAG, msg);
                                resolveFolderConflictsBetweenLocalAndCloud(context, totalInfo1, container);
                            }
                        } else {
                            CKLogger.d(TAG,
                                    "SYNC META--> FOLDER--> cloud delete and local database null , start check local real exist!");
                            // real file exist but db has no info ,sync to db . then resolve conflicts
                            File localFolder = new File(realPath);
                            if (localFolder.exists()) {
                                CKLogger.d(TAG,
                                        "SYNC META--> FOLDER--> real exist in local , but db not insert , start check!");
                                // The insert is given the path converted back from the real path,
                                // and the record is then re-read by fullPath. If the re-read finds
                                // nothing, the resolver gets null and does nothing.
                                FileOperationUtils.insertFolderInfoOnlyStorageLocalByAbsPath(context,
                                        container, SyncFileUtils.convertRealPathToSpecifiedPath(context, realPath,
                                                container));
                                SyncTotalFileInfo totalInfo2 =
                                        FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                                .queryTotalInfoBySpecifiedPath(fullPath);
                                resolveFolderConflictsBetweenLocalAndCloud(context, totalInfo2, container);
                            }
                        }
                    }
                } else {
                    // Any status other than normal or purged produces no writes and is only
                    // logged.
                    CKLogger.e(TAG,
                            "SYNC META--> ERROR ： synchronized folder that has been sync again , it can only be delete or purged ,cloud status = "
                                    + item.status);
                }
                // end log
                logFolderSyncEnd();
            }
        }
    }

    public static void createFoldersToCloud(String container, SyncLocalFolderInfo syncLocalFolderInfo) {
    }

    /**
     * Walks the folder tree from parentId, depth first. Unsynced children are passed to
     * createFoldersToCloud, and then each synced child is visited recursively, so the call depth
     * follows the nesting of synced folders. The walk ends only where a folder has no synced
     * children.
     */
    public static void operateFolders(String container, String parentId) {
        List<SyncLocalFolderInfo> syncLocalFolderInfoList =
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                        .queryAllUnSyncedFolderIdsByParentId(parentId);
        for (SyncLocalFolderInfo info : syncLocalFolderInfoList) {
            CKLogger.d(TAG, "SYNC META--> start create folder = " + info);
            createFoldersToCloud(container, info);
        }
        List<String> subFolderIds =
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                        .queryAllSyncedFolderIdsByParentId(parentId);
        for (String id : subFolderIds) {
            // recursive call
            operateFolders(container, id);
            CKLogger.d(TAG, "SYNC META--> foldr has already synced = " + id);
        }
    }

    /**
     * Deletes the folder on disk. If the local record was already marked deleted, or the disk
     * delete succeeded, it then removes the folder's own record and every record found under
     * localFileId. When the disk delete fails on a live folder, all the records stay.
     */
    public static void deleteRealLocalFolderAndDatabaseRecord(String realPath,
                                                              String localFileId,
                                                              SyncTotalFileInfo totalInfo,
                                                              String container) {
        File localFolder = new File(realPath);
        boolean isExist = localFolder.exists();
        // Read before the disk delete because it decides whether records are removed, even when
        // the folder is already gone from disk.
        boolean isDelete = totalInfo.localFileInfo.getStatus().equals(LocalStatus.DELETE.toString());
        boolean isDeleteLocalFile = SyncFileUtils.deleteFileOrDirectory(localFolder);
        CKLogger.d(TAG,
                "SYNC META--> FOLDER--> cloud is delete and local also needs to be deleted = local real exist = " + isExist + " , is delete local = " + isDeleteLocalFile + " , is local already delete = " + isDelete);
        if (isDelete || isDeleteLocalFile) {
            List<SyncTotalFileInfo> unSyncTotalFileInfo =
                    FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                            .queryAllCloudLocalInfoUnderSpecFolderPathByParentId(localFileId);
            // The folder's own record is appended so that one batch delete removes it together
            // with its contents.
            unSyncTotalFileInfo.add(totalInfo);
            ArrayList<String> fileIds = new ArrayList<>();
            for (SyncTotalFileInfo info : unSyncTotalFileInfo) {
                // Each record is removed by its local file id when it has local info, and
                // otherwise by its cloud id, so cloud-only records under the folder are cleared
                // too.
                if (info.localFileInfo != null) {
                    CKLogger.d(TAG,
                            "SYNC META--> FOLDER--> cloud is delete and local also needs to be deleted , local info record need to be deleted ,path = "
                                    + info.localFileInfo.getPath());
                    fileIds.add(info.localFileId);
                } else {
                    CKLogger.d(TAG,
                            "SYNC META--> FOLDER--> cloud is delete and local also needs to be deleted , cloud info record need to be deleted ,path = "
                                    + FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                                    .queryCloudSpecifiedPathByCloudFileId(info.cloudFileInfo.id));
                    fileIds.add(info.cloudFileInfo.id);
                }
            }
            FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                    .deleteRecordInfoByFileIds(fileIds);
        }
    }

    /**
     * Called when a folder is live in the cloud but deleted locally. Under cloud first, the folder
     * is recreated on disk, and its local info is rebuilt in INIT status with the stored id, name,
     * parent, path and type, then linked with the cloud item; false is returned if the folder
     * cannot be created. Whenever CLOUD_FIRST is false, nothing is written and true is returned,
     * leaving the local deletion in place.
     */
    public static boolean resolveFolderConflictsBetweenDeletion(Context context,
                                                                SyncTotalFileInfo totalInfo,
                                                                SyncCloudFileInfo item,
                                                                String container,
                                                                String fullPath) {
        if (CLOUD_FIRST) {
            SyncLocalFileInfo localFileInfo = totalInfo.localFileInfo;
            File folder = new File(SyncFileUtils.convertSpecifiedPathToRealPath(context, fullPath, container));
            CKLogger.d(TAG,
                    "SYNC META--> FOLDER--> cloud and local exist , cloud first , need to create new one to local , path = "
                            + folder.getAbsolutePath());
            HashSet<Integer> observerTypes = new HashSet<>();
            // FileObserver.CREATE
            observerTypes.add(256);
            // The skip entry goes in before mkdir, so the folder is created with the entry already
            // set.
            FileSyncOperationManager.getOperation().setSkipObserverPath(container, folder.getAbsolutePath(), observerTypes);
            if (folder.exists() || folder.mkdir()) {
                FolderInfo updateLocalFolderInfo =
                        new FolderInfo(totalInfo.localFileId, localFileInfo.getName(),
                                localFileInfo.getParentId(),
                                localFileInfo.getPath(), localFileInfo.getType(),
                                String.valueOf(folder.lastModified()), LocalStatus.INIT.toString());
                return FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                        .operateLocalFolderInfoForSyncMeta(item, totalInfo, updateLocalFolderInfo);
            } else {
                return false;
            }
        } else {
            CKLogger.d(TAG,
                    "SYNC META--> FOLDER--> cloud and local exist , local first , local info need to sync to cloud , return！");
        }
        return true;
    }

    /**
     * Called when a folder is purged in the cloud but still live locally. Only cloud first acts,
     * deleting the local folder and its records. A null record, or a record without local info,
     * does nothing.
     */
    public static void resolveFolderConflictsBetweenLocalAndCloud(Context context, SyncTotalFileInfo totalInfo,
                                                                  String container) {
        if (totalInfo != null && totalInfo.localFileInfo != null) {
            if (CLOUD_FIRST) {
                String realPath =
                        SyncFileUtils.convertSpecifiedPathToRealPath(context, totalInfo.localFileInfo.getPath(), container);
                deleteRealLocalFolderAndDatabaseRecord(realPath, totalInfo.localFileId,
                        totalInfo, container);
            } else {
                CKLogger.d(TAG, "local first , local info need to sync to cloud , return！");
            }
        }
    }

    /**
     * Three-way comparison of the cloud sha1, the local sha1 and the target sync sha1 stored with
     * the record. Example with a local sha1 of abc: a cloud sha1 of abc means both sides agree,
     * and all three infos are made consistent. Cloud def with target abc means only the cloud
     * changed, so the cloud info is updated. Cloud def with target def means only the local file
     * changed, and nothing is written. Cloud def with target xyz means both changed, and the SHA1
     * resolver decides.
     */
    public static void operateOnLocalCloudWithSameFileForUpdateMeta(Context context,
                                                                    String container,
                                                                    SyncCloudFileInfo cloudInfo,
                                                                    SyncTotalFileInfo totalInfo) {
        SyncLocalFileInfo localFileInfo = totalInfo.localFileInfo;
        SyncTargetInfo targetInfo = totalInfo.targetFileInfo;
        if (cloudInfo.sha1.equals(localFileInfo.getSha1())) {
            updateLocalCloudTargetInfoConsistency(container, cloudInfo, totalInfo);
        } else {
            if (localFileInfo.getSha1().equals(targetInfo.getTargetSyncSha1())) {
                updateCloudInfoWithLocalUnmodified(container, cloudInfo);
            } else {
                if (cloudInfo.sha1.equals(targetInfo.getTargetSyncSha1())) {
                    CKLogger.d(TAG, "cloud sha1 same as target sha1 , only local modify !");
                } else {
                    resolveSHA1ConflictsForFiles(context, container, cloudInfo, totalInfo);
                }
            }
        }
    }

    /**
     * Deletes the local copy of a file removed in the cloud, then its record. A file already
     * missing on disk counts as deleted. If the disk delete fails, the record is kept.
     */
    public static void operateOnCloudDeletedFile(Context context, String container,
                                                 SyncTotalFileInfo totalFileInfo) {
        String path = totalFileInfo.localFileInfo.getPath();
        String localRealPath = SyncFileUtils.convertSpecifiedPathToRealPath(context, path, container);
        File localFile = new File(localRealPath);
        CKLogger.d(TAG, "delete local file for cloud deletion status!");
        HashSet<Integer> observerTypes = new HashSet<>();
        // FileObserver.DELETE
        observerTypes.add(512);
        FileSyncOperationManager.getOperation().setSkipObserverPath(container, localRealPath, observerTypes);
        boolean isDeleted;
        if (localFile.exists()) {
            isDeleted = localFile.delete();
        } else {
            isDeleted = true;
        }
        if (isDeleted) {
            operateOnRemoveRecord(container, totalFileInfo.localFileId);
        }
    }

    /**
     * Resolves a hash conflict for a file that is on disk, using the given sha1 and path. Cloud
     * first only deletes the local file and writes no record. Local first builds new local info
     * from the file's current size and time plus the given sha1, in INIT status, and writes it
     * with the cloud info and a false flag. Merge wraps the same local info in a total info whose
     * other parts are null and passes it to the merge update.
     */
    public static void operateOnLocalSha1ConflictsForFiles(Context context, String container,
                                                           SyncCloudFileInfo cloudInfo, String localFileId,
                                                           File localFile, String sha1, String path) {
        if (CLOUD_FIRST) {
            HashSet<Integer> observerTypes = new HashSet<>();
            // FileObserver.DELETE
            observerTypes.add(512);
            FileSyncOperationManager.getOperation().setSkipObserverPath(container, localFile.getAbsolutePath(),
                    observerTypes);
            CKLogger.d(TAG, "FILE MODIFY--> sha1 conflicts for cloud first , is delete " + localFile.delete());
        } else if (LOCAL_FIRST) {
            String fileExtension = SyncFileUtils.getFileExtension(localFile.getAbsolutePath());
            SyncLocalFileInfo localFileInfo = new SyncLocalFileInfo(cloudInfo.parentId, path, localFile.getName(),
                    fileExtension, localFile.length(), localFile.lastModified(), sha1, 0L,
                    LocalStatus.INIT.toString(), 1);
            boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                    .updateLocalTargetInfoByFileId(localFileId, localFileInfo, cloudInfo, false);
            CKLogger.d(TAG, "FILE MODIFY--> sha1 conflicts for local first , is update " + isUpdate);
        } else {
            String fileExtension = SyncFileUtils.getFileExtension(localFile.getAbsolutePath());
            SyncLocalFileInfo localFileInfo = new SyncLocalFileInfo(cloudInfo.parentId, path, localFile.getName(),
                    fileExtension, localFile.length(), localFile.lastModified(), sha1, 0L,
                    LocalStatus.INIT.toString(), 1);
            SyncTotalFileInfo totalInfo = new SyncTotalFileInfo(null, localFileInfo, null, null, null);
            boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                    .updateSHA1InfoForMergeStrategy(context, container, cloudInfo, totalInfo, false);
            CKLogger.d(TAG, "FILE MODIFY--> sha1 conflicts for merge , is update " + isUpdate);
        }
    }

    /**
     * The cloud deleted a file that is still live locally. Cloud first deletes it locally through
     * operateOnCloudDeletedFile. In the other branches, the local info is stored again under a new
     * id made of LOCAL- followed by a random UUID, with the old local file id passed alongside.
     * The local-first and merge branches make the same call with the same arguments.
     */
    public static void resolveCloudDeletedConflictsForFiles(Context context,
                                                            String container,
                                                            SyncTotalFileInfo totalInfo) {
        if (CLOUD_FIRST) {
            operateOnCloudDeletedFile(context, container, totalInfo);
            CKLogger.d(TAG,
                    "cloud delete but local normal , update local info for cloud first ");
        } else if (LOCAL_FIRST) {
            boolean isOperate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                    .insertOrUpdateLocalFileInfo("LOCAL-" + UUID.randomUUID().toString(),
                            totalInfo.localFileId, totalInfo.localFileInfo, true);
            CKLogger.d(TAG, "cloud delete but local normal , update local info for local first , is update = " + isOperate);
        } else {
            boolean isOperate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                    .insertOrUpdateLocalFileInfo("LOCAL-" + UUID.randomUUID().toString(),
                            totalInfo.localFileId, totalInfo.localFileInfo, true);
            CKLogger.d(TAG, "cloud delete but local normal , update local info for merge strategy , is update = " + isOperate);
        }
    }

    /**
     * The cloud changed a file that was deleted locally. Cloud first and merge attach the cloud
     * info to the local file id, using the local record's path as its path. Local first only
     * updates the local deletion status by local file id.
     */
    public static void resolveLocalDeletedConflictsForFiles(String container, SyncCloudFileInfo cloudInfo, SyncTotalFileInfo totalInfo) {
        if (CLOUD_FIRST) {
            cloudInfo.setSpecPath(totalInfo.localFileInfo.getPath());
            boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                    .insertOrUpdateNewCloudFileInfoByLocalFileId(
                            totalInfo.localFileId, cloudInfo, true);
            CKLogger.d(TAG, "SYNC META--> cloud first for deletion conflicts , is update " + isUpdate);
        } else if (LOCAL_FIRST) {
            boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container).updateLocalFileDeleteStatusByLocalFileId(totalInfo.localFileId);
            CKLogger.d(TAG, "SYNC META--> local first for deletion conflicts , is update " + isUpdate);
        } else {
            cloudInfo.setSpecPath(totalInfo.localFileInfo.getPath());
            boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container).insertOrUpdateNewCloudFileInfoByLocalFileId(
                    totalInfo.localFileId, cloudInfo, true);
            CKLogger.d(TAG, "SYNC META--> merge for deletion conflicts , is update " + isUpdate);
        }
    }

    /**
     * Both sides changed a file. Cloud first and local first use one database call that differs
     * only in its final flag: true for cloud first and false for local first. Merge passes the
     * whole record to the merge update with true.
     */
    public static void resolveSHA1ConflictsForFiles(Context context, String container,
                                                    SyncCloudFileInfo cloudInfo,
                                                    SyncTotalFileInfo totalInfo) {
        if (CLOUD_FIRST) {
            boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container).updateSHA1InfoForCloudOrLocalFirstStrategyByFileId(
                    totalInfo.localFileId, cloudInfo, totalInfo.localFileInfo, true);
            CKLogger.d(TAG, "SYNC META--> sha1 conflicts for cloud first , is update " + isUpdate);
        } else if (LOCAL_FIRST) {
            boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container).updateSHA1InfoForCloudOrLocalFirstStrategyByFileId(
                    totalInfo.localFileId, cloudInfo, totalInfo.localFileInfo, false);
            CKLogger.d(TAG, "SYNC META--> sha1 conflicts for local first , is update " + isUpdate);
        } else {
            boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container).updateSHA1InfoForMergeStrategy(context, container,
                    cloudInfo, totalInfo, true);
            CKLogger.d(TAG, "SYNC META--> sha1 conflicts for merge , is update " + isUpdate);
        }
    }

    /**
     * Stores cloud info for a file with no local counterpart, keyed by its cloud id, so the stored
     * record carries the given path. The final flag is false here, while it is true when cloud
     * info is attached to an existing local id.
     */
    public static void operateOnOnlyCloudInfoForUpdateMeta(String container, SyncCloudFileInfo cloudInfo,
                                                           String path) {
        //存入路径
        cloudInfo.setSpecPath(path);
        boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                .insertOrUpdateNewCloudFileInfoByLocalFileId(cloudInfo.id, cloudInfo, false);
        CKLogger.d(TAG, "SYNC META--> update only cloud info , is update = " + isUpdate);
    }

    /**
     * Deletes the records for the given id; the result is only logged.
     */
    public static void operateOnRemoveRecord(String container, String removeId) {
        boolean isDelete = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                .deleteRecordInfoByFileId(removeId);
        CKLogger.d(TAG, "remove local and cloud all delete record , is delete = " + isDelete);
    }

    /**
     * Attaches cloud info to the record with the given id, with the flag set to true; the return
     * value is not used.
     */
    public static void operateOnLocalIdToCloudId(String container, String localFileId,
                                                 SyncCloudFileInfo cloudInfo) {
        FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                .insertOrUpdateNewCloudFileInfoByLocalFileId(localFileId, cloudInfo, true);
    }

    /**
     * Used when the local file is unchanged from the target, so only the cloud side of the record,
     * keyed by cloud id, is replaced.
     */
    public static void updateCloudInfoWithLocalUnmodified(String container, SyncCloudFileInfo cloudInfo) {
        boolean isUpdate = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container).updateCloudFileInfoByFileId(cloudInfo.id, cloudInfo);
        CKLogger.d(TAG, "SYNC META--> local sha1 equals target sha1 , is update " + isUpdate);
    }

    /**
     * Used when the cloud and local hashes already match; the database call brings the cloud,
     * local and target info in line with each other.
     */
    public static void updateLocalCloudTargetInfoConsistency(
            String container, SyncCloudFileInfo cloudInfo,
            SyncTotalFileInfo totalInfo) {
        boolean isUpdate =
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                        .updateLocalCloudTargetInfoConsistency(cloudInfo, totalInfo);
        CKLogger.d(TAG, "SYNC META--> cloud sha1 equals local sha1 , is update " + isUpdate);
    }

    /**
     * Returns false only when the record at the path carries cloud info with an id other than the
     * incoming item's id; a null record, or one without cloud info, passes. Callers skip the item
     * on false, so the record already bound to that path stays as it is.
     */
    public static boolean checkSameLocalPathValid(SyncCloudFileInfo ckCloudFileInfo,
                                                  SyncTotalFileInfo tempTotalInfo,
                                                  String type) {
        if (tempTotalInfo != null && tempTotalInfo.cloudFileInfo != null) {
            // same path but different cloud id
            if (!ckCloudFileInfo.id.equals(tempTotalInfo.cloudFileInfo.id)) {
                CKLogger.d(TAG,
                        "SYNC META--> "
                                + type
                                + "--> same path has new cloud id , ignore old one !");
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the record that matches the item's parent id. The item is rejected when no record
     * exists and the parent id is not 0, or when the record's local side is marked deleted.
     * Example: parent id 0 with no record passes, parent id 42 with no record fails, and a parent
     * whose local status is DELETE fails whatever its id.
     */
    public static boolean isParentFolderPathExist(String container, SyncCloudFileInfo cloudInfo, String type) {
        SyncTotalFileInfo parentTotalFileInfo =
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(container)
                        .queryTotalInfoByParentId(cloudInfo.parentId);
        if ((parentTotalFileInfo == null && !cloudInfo.parentId.equals("0"))
                || (parentTotalFileInfo != null
                && parentTotalFileInfo.localFileInfo
                .getStatus()
                .equals(LocalStatus.DELETE.toString()))) {
            CKLogger.d(TAG,
                    "SYNC META --> " + type + " --> parent folder has delete , ignore this meta!");
            return false;
        }
        return true;
    }

    /**
     * Rejects null, empty, . and .., and any name that contains / or the platform separator.
     * Example: a.txt and ..a pass, while a/b and .. fail, so appending a name never leaves the
     * parent folder or adds a level.
     */
    private static boolean isValidItemName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && !name.contains("/") && !name.contains(File.separator);
    }

    public static void logFolderSyncEnd() {
        CKLogger.d(TAG,
                "SYNC META--> FOLDER--> receive folder info from cloud , sync meta end   ------------ FOLDER END  ------------");
    }

    /**
     * Reads the flag that startPullDataForSyncCloudMeta sets when it starts and clears when it
     * ends.
     */
    public static boolean getSyncMetaStatus() {
        return sSyncMeta;
    }
}
