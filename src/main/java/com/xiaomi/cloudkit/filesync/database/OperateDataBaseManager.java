/*
 * Keeps the sync records for files and folders (local info, cloud info, target info and task id)
 * in step by wrapping one SyncFileFoldersDatabase. Nearly every public method locks on the class
 * object, so all instances share one lock. Multi-step changes run between beginTransaction and
 * endTransaction and are marked successful only when each step reports true. Folder trees are
 * walked breadth-first from a parent id, and record deletes cascade to every descendant found that
 * way. The merge strategy also renames a real file on disk and tells the FileObserver layer to
 * skip the events that rename causes.
 */
package com.xiaomi.cloudkit.filesync.database;

import android.content.Context;
import android.os.FileObserver;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.FolderInfo;
import com.xiaomi.cloudkit.filesync.infos.LocalStatus;
import com.xiaomi.cloudkit.filesync.infos.SyncLocalFileInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncLocalFolderInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTargetInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTotalFileInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;
import com.xiaomi.cloudkit.filesync.util.FileSyncOperationManager;
import com.xiaomi.cloudkit.filesync.util.SyncFileUtils;
import com.xiaomi.cloudkit.filesync.util.SyncTaskManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Java monitors are reentrant, so a locked method here can call other locked methods here, such as
 * insertOrUpdateLocalFileInfo from updateAllInfoToLocalFile, without deadlocking on the shared
 * class lock.
 */
public class OperateDataBaseManager {
    public static final String TAG = "CloudkitLog_OperateDataBaseManager";

    /**
     * The only path to storage; it is created once in the constructor and every query, update and
     * transaction call below goes through it.
     */
    private final SyncFileFoldersDatabase mSyncFileDatabase;

    /**
     * The context, account hash and database file name are handed straight to the database
     * wrapper; nothing else is set up, so the object is ready to use after construction.
     */
    public OperateDataBaseManager(Context context, String accountHash, String dbFileName) {
        mSyncFileDatabase = new SyncFileFoldersDatabase(context, accountHash, dbFileName);
    }

    private void checkAndClearIfAccountChangedLocked() {
    }


    /**
     * These private helpers take no lock of their own; they inherit whatever lock the calling walk
     * holds, and queryAllFileInfoByParentFolderId calls them with none.
     */
    private List<String> queryAllFileIdsByParentId(String parentId) {
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.queryAllFileIdsByParentId(parentId);
    }

    private List<String> queryAllFolderIdsByParentId(String parentId) {
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.queryAllFolderIdsByParentId(parentId);
    }

    private List<String> queryAllLocalFileIdsByParentId(String parentId) {
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.queryAllLocalFileIdsByParentId(parentId);
    }

    /**
     * The ForOutsidePath variants feed queryAllLocalInfoByParentFolderIdForOutsidePath, which the
     * delete cascades use to find children of a removed record.
     */
    private List<String> queryAllLocalFileIdsByParentIdForOutsidePath(String parentId) {
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.queryAllLocalFileIdsByParentIdForOutsidePath(parentId);
    }

    private List<String> queryAllLocalFolderIdsByParentId(String parentId) {
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.queryAllLocalFolderIdsByParentId(parentId);
    }

    private List<String> queryAllLocalFolderIdsByParentIdForOutsidePath(String parentId) {
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.queryAllLocalFolderIdsByParentIdForOutsidePath(parentId);
    }

    /**
     * Returns only folder entries for a parent; the cloud/local walk uses them just to pick the
     * next parent ids, while file entries come from queryAllTotalFileFolderByParentId.
     */
    private List<SyncTotalFileInfo> queryAllTotalFolderByParentId(String parentId) {
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.queryAllTotalFolderByParentId(parentId);
    }

    /**
     * Detaches a whole subtree from its cloud counterpart: each child of oldParentId gets a fresh
     * "LOCAL-" id and newParentId as parent, then its own children are handled the same way. An
     * empty child list returns true.
     */
    public boolean covertChildrenInfoToOnlyLocalInfo(String oldParentId, String newParentId) {
        List<SyncTotalFileInfo> totalFileInfoList = queryAllTotalFileFolderByParentId(oldParentId);
        boolean result = true;

        // After the first failed write or failed recursion, result is false and the next pass
        // breaks out, so later siblings are left as they were and false bubbles up to every caller
        // level.
        for (int i = 0; i < totalFileInfoList.size(); i++) {
            if (!result) {
                break;
            }

            SyncTotalFileInfo totalFileInfo = totalFileInfoList.get(i);
            // Example: folder L1 is renamed to NEW1 by the caller; its child file L2 becomes
            // LOCAL-<uuid>, gets parent NEW1, and then covertChildrenInfoToOnlyLocalInfo(L2,
            // LOCAL-<uuid>) finds no children and returns true.
            String updateLocalId = "LOCAL-" + UUID.randomUUID().toString();
            totalFileInfo.localFileInfo.setParentId(newParentId);
            // needUpdateLocalFileId is true so the row keyed by the old id is rewritten under the
            // new id rather than added beside it.
            result = insertOrUpdateLocalFileInfo(updateLocalId,
                    totalFileInfo.localFileId, totalFileInfo.localFileInfo, true);
            // need recursion, till traversing children to least level in hierarchy
            if (result) {
                // The recursion is keyed by the child's old id, because its own children still
                // point at that id until they are rewritten in turn.
                result = covertChildrenInfoToOnlyLocalInfo(totalFileInfo.localFileId, updateLocalId);
            }
        }

        return result;
    }

    /**
     * Removes unsynced move-from records for the given ids and their descendants in one
     * transaction, then strips the ids that were removed from localIdList itself, so the caller
     * must pass a mutable list and is left with only the ids that were not removed.
     */
    public void deleteMoveFromInfoWithUnSync(List<String> localIdList) {
        synchronized (OperateDataBaseManager.class) {
            ArrayList<String> sameLocalIdList = new ArrayList<>();

            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                // Descendants are cascaded only for ids whose own delete reported true; an id that
                // matched no unsynced move-from record keeps its children.
                for (String id : localIdList) {
                    boolean isDelete = mSyncFileDatabase.deleteMoveFromInfoWithUnSync(id);
                    if (isDelete) {
                        sameLocalIdList.add(id);
                        // need delete all children folder or files if contain them
                        operateAllDeleteRecordInfoUnderSpecPathByParentIdInner(id);
                    }

                    CKLogger.d(TAG, "delete move from record with not sync = " + id +
                            " , delete = " + isDelete);
                }
                // Reached only when no exception was thrown; an exception skips this and the
                // removeAll below, with endTransaction still run by finally.
                mSyncFileDatabase.setTransactionSuccessful();
            } finally {
                mSyncFileDatabase.endTransaction();
            }

            // Done after the transaction ends; removeAll drops every copy of each removed id, so
            // duplicates in the input are all cleared.
            localIdList.removeAll(sameLocalIdList);
        }
    }

    /**
     * Takes no lock or transaction itself; callers such as updateMoveFromInfoByTotalInfo and the
     * cascade helper run it inside theirs. Each id is expected to resolve to a total info record,
     * since its localFileInfo field is read directly.
     */
    public void deleteRecordByIds(List<String> idList) {
        for (String id : idList) {
            SyncTotalFileInfo totalFileInfo = queryTotalFileInfoByFileId(id);
            // Any running sync task for the record is cancelled before the row goes away, so the
            // task does not outlive the record it updates.
            SyncTaskManager.cancelSyncTaskIfNeed(totalFileInfo);
            SyncLocalFileInfo localFileInfo = totalFileInfo.localFileInfo;

            CKLogger.d(TAG, "start remove record ,path= " +
                    ((localFileInfo != null) ? localFileInfo.getPath() : "null"));
            // The result is only logged; a failed delete does not stop the loop, so later ids are
            // still tried.
            boolean isDelete = mSyncFileDatabase.deleteRecordByFileId(id);
            CKLogger.d(TAG,"parent id has deleted record, child file delete record ,file id = " + id +
                    " , delete = " + isDelete);
        }
    }

    // 这里代表记录删除，并不代表文件真实在文件系统中存在
    public boolean deleteRecordInfoByAbsPath(String innerAbsFilePath) {
        // No lock is taken here; operateOutsideObserverFileInfoByAbsPath calls it while already
        // holding the class lock inside a transaction.
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.deleteRecordInfoByAbsPath(innerAbsFilePath);
    }

    // 这里代表记录删除，并不代表文件真实在文件系统中存在
    public boolean deleteRecordInfoByFileId(String id) {
        // Also unlocked; it is the per-id step used by deleteRecordInfoByFileIds and
        // operateOutsideObserverFolderInfoByAbsPath, which supply the lock and transaction.
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.deleteRecordByFileId(id);
    }

    // 这里代表记录删除，并不代表文件真实在文件系统中存在
    public void deleteRecordInfoByFileIds(List<String> idList) {
        // Groups all per-id deletes into one transaction; individual results are ignored, so the
        // transaction is marked successful even when some ids matched nothing.
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                for (String id : idList) {
                    deleteRecordInfoByFileId(id);
                }
                mSyncFileDatabase.setTransactionSuccessful();
            } finally {
                mSyncFileDatabase.endTransaction();
            }
        }
    }

    public void deleteSyncedInfoWithDeleteStatus() {
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                // The database returns a map of record id to path; the path is used only in the
                // log line, while the id drives the delete and the cascade.
                Map<String, String> deleteIdAndPathMap = mSyncFileDatabase.deleteSyncedInfoWithDeleteStatus();
                for (String key : deleteIdAndPathMap.keySet()) {
                    // Each returned id is deleted again by file id, and its descendants are
                    // cascaded only when that delete reports true.
                    boolean isDelete = mSyncFileDatabase.deleteRecordByFileId(key);
                    // need delete all children folder or files if contain them
                    if (isDelete) {
                        operateAllDeleteRecordInfoUnderSpecPathByParentIdInner(key);
                    }
                    CKLogger.d(TAG, "delete already delete and synced info ," +
                            "path and id = " + deleteIdAndPathMap.get(key) + " " + key
                            + " , delete success = " + isDelete);
                }
                mSyncFileDatabase.setTransactionSuccessful();
            } finally {
                mSyncFileDatabase.endTransaction();
            }

        }
    }

    public void deleteUnSyncInfoWithDeleteStatus() {
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                // Same flow as deleteSyncedInfoWithDeleteStatus, but the ids come from records
                // marked deleted that were never synced.
                Map<String, String> deleteIdAndPathMap = mSyncFileDatabase.deleteUnSyncInfoWithDeleteStatus();
                for (String key : deleteIdAndPathMap.keySet()) {
                    boolean isDelete = mSyncFileDatabase.deleteRecordByFileId(key);
                    // need delete all children folder or files if contain them
                    if (isDelete) {
                        operateAllDeleteRecordInfoUnderSpecPathByParentIdInner(key);
                    }
                    CKLogger.d(TAG, "delete already delete and not sync info ," +
                            "path and file id = " + deleteIdAndPathMap.get(key) + " " + key
                            + " , delete success = " + isDelete);
                }
                mSyncFileDatabase.setTransactionSuccessful();
            } finally {
                mSyncFileDatabase.endTransaction();
            }
        }
    }

    /**
     * Runs without the class lock or the account check, so it can interleave with any other method
     * on this manager.
     */
    public void dropTable() {
        mSyncFileDatabase.deleteTable();
    }

    public boolean insertCloudLocalFolderInfo(SyncCloudFileInfo syncFileInfo, FolderInfo folderInfo) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.insertCloudLocalFolderInfo(syncFileInfo, folderInfo);
        }
    }

    public boolean insertLocalFolderInfo(FolderInfo folderInfo) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.insertLocalFolderInfo(folderInfo);
        }
    }

    /**
     * innerLocalId is passed as both the new and the old local id with needUpdateLocalFileId
     * false, so the record is written under that id without any id change.
     */
    public boolean insertOnlyStorageLocallyFileInfo(String innerLocalId,
                                                    SyncLocalFileInfo syncLocalFileInfo, String absFilePath) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.insertOrUpdateLocallyFileInfo(innerLocalId,
                    innerLocalId, syncLocalFileInfo, false);
        }
    }

    /**
     * Locked single-call wrapper; with needUpdateLocalFileId true the record identified by
     * oldLocalFileId is moved to newLocalFileId, which is how the "LOCAL-" rewrites above work.
     */
    public boolean insertOrUpdateLocalFileInfo(String newLocalFileId, String oldLocalFileId,
                                               SyncLocalFileInfo syncLocalFileInfo, boolean needUpdateLocalFileId) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.insertOrUpdateLocallyFileInfo(newLocalFileId,
                    oldLocalFileId, syncLocalFileInfo, needUpdateLocalFileId);
        }
    }

    /**
     * isUpdateSpecPath is passed through; the merge strategy sets the cloud spec path first and
     * passes true.
     */
    public boolean insertOrUpdateNewCloudFileInfoByLocalFileId(String localFileId,
                                                               SyncCloudFileInfo syncFileInfo, boolean isUpdateSpecPath) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.insertOrUpdateNewCloudFileInfoByLocalFileId(
                    localFileId, syncFileInfo, isUpdateSpecPath);
        }
    }

    /**
     * Collects every file and folder id below parentId through the outside-path walk, then deletes
     * each via deleteRecordByIds; parentId itself is not in the list and is left to the caller.
     */
    public void operateAllDeleteRecordInfoUnderSpecPathByParentIdInner(String parentId) {
        // need delete children
        List<String> needDeleteRecordChildrenList = queryAllLocalInfoByParentFolderIdForOutsidePath(parentId);
        CKLogger.d(TAG, "parent id has deleted record, " +
                "and its child files need to be delete ,parent id = " + parentId +
                " , child files = " + needDeleteRecordChildrenList);

        deleteRecordByIds(needDeleteRecordChildrenList);
    }

    /**
     * Wraps one column update by absolute path in a transaction; column and value name the column
     * and its new text as the database wrapper expects.
     */
    public boolean operateAlreadyDeleteFileInfoByAbsPath(String targetAbsFilePath,
                                                         String column, String value) {
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                boolean isUpdate = mSyncFileDatabase.updateFileSpecColumnByAbsPath(targetAbsFilePath,
                        column, value);
                mSyncFileDatabase.setTransactionSuccessful();
                // The return value is computed and the transaction marked before the return leaves
                // the try, and finally still runs endTransaction afterwards.
                return isUpdate;
            } finally {
                mSyncFileDatabase.endTransaction();
            }
        }
    }

    public boolean operateAlreadyDeleteFolderInfoBySpecifiedPath(String innerAbsFolderPath,
                                                                 String column, String value) {
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                // Same pattern as the file variant, keyed by the folder's specified path instead
                // of an absolute file path.
                boolean isUpdate = mSyncFileDatabase.updateFolderSpecColumnBySpecifiedPath(innerAbsFolderPath, column, value);
                mSyncFileDatabase.setTransactionSuccessful();
                return isUpdate;
            } finally {
                mSyncFileDatabase.endTransaction();
            }
        }
    }

    /**
     * Three steps after a folder is created in the cloud: store the cloud info on the row found by
     * local id, update children's parent id (the cloud id and the folder's local id are passed in
     * that order), then write target info keyed by the cloud id. The transaction is marked
     * successful only if all three return true.
     */
    public boolean operateCloudFolderInfo(SyncCloudFileInfo cloudFileInfo,
                                          SyncTotalFileInfo totalFileInfo, String tag) {
        synchronized (OperateDataBaseManager.class) {
            try {
                mSyncFileDatabase.beginTransaction();
                checkAndClearIfAccountChangedLocked();
                // 更新云端文件信息
                boolean updateCloudInfo = mSyncFileDatabase.updateCloudFolderInfoByLocalFileId(
                        cloudFileInfo, totalFileInfo.localFileId);
                CKLogger.d(TAG, tag + "--> folder has create success " +
                        "and try to update cloud and local info , is success = " +
                        updateCloudInfo);

                // 更新子文件夹的父亲id
                boolean updateLocal = mSyncFileDatabase.updateLocalInfoByParentId(
                        cloudFileInfo.id, totalFileInfo.localFileId);
                CKLogger.d(TAG, tag + "--> folder has create success " +
                        "and try to update children parent id , is success = " + updateLocal);

                // 更新目标信息
                SyncTargetInfo newTargetInfo = new SyncTargetInfo(cloudFileInfo.parentId,
                        cloudFileInfo.name, cloudFileInfo.sha1);
                boolean updateTarget = mSyncFileDatabase.updateTargetInfoByFileId(
                        cloudFileInfo.id, newTargetInfo);
                CKLogger.d(TAG, tag + "--> folder has create success " +
                        "and try to update target , is success = " + updateTarget);

                // A false from any step returns false without marking the transaction; the finally
                // block still ends it.
                if (updateCloudInfo && updateLocal && updateTarget) {
                    mSyncFileDatabase.setTransactionSuccessful();
                } else {
                    return false;
                }
            } finally {
                mSyncFileDatabase.endTransaction();
            }

            return true;
        }
    }

    /**
     * Variant for folders found during sync meta that exist locally; it goes through this class's
     * own locked methods, which re-enter the class lock already held here.
     */
    public boolean operateLocalFolderInfoForSyncMeta(SyncCloudFileInfo cloudFileInfo,
                                                     SyncTotalFileInfo totalFileInfo, FolderInfo folderInfo) {
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                boolean isUpdateFolderInfo = updateCloudFolderInfoByLocalFileId(cloudFileInfo,
                        totalFileInfo.localFileId);
                CKLogger.d(TAG, "SYNC META--> FOLDER--> update folder that" +
                        " exists locally but has not been sync meta " +
                        ", local path = " + totalFileInfo.localFileInfo +
                        " , is update = " + isUpdateFolderInfo);

                // 更新本地文件夹信息
                boolean updateCloudInfo = true;
                // With a null folderInfo the local folder update is skipped and counted as
                // success, so only the cloud update and the child reparenting decide the outcome.
                if (folderInfo != null) {
                    updateCloudInfo = updateFolderInfoByFileId(totalFileInfo.localFileId, folderInfo);
                    CKLogger.d(TAG, "SYNC META--> FOLDER--> update folder local = " + updateCloudInfo);
                }

                // 更新子文件夹的父亲id
                boolean updateLocal = updateLocalInfoByParentId(cloudFileInfo.id,
                        totalFileInfo.localFileId);
                CKLogger.d(TAG, "SYNC META--> FOLDER--> update children folder parent id " +
                        "that exists locally but has not been sync meta , is update = " +
                        updateLocal);

                // All three flags must be true; for example, if the folder update succeeds but no
                // children were updated and updateLocalInfoByParentId reports false, the method
                // returns false.
                if (isUpdateFolderInfo && updateCloudInfo && updateLocal) {
                    mSyncFileDatabase.setTransactionSuccessful();
                } else {
                    return false;
                }
            } finally {
                mSyncFileDatabase.endTransaction();
            }

            return true;
        }
    }

    /**
     * Drops the record for a single file path reported by the outside observer; the result is only
     * logged and the transaction is marked successful either way.
     */
    public void operateOutsideObserverFileInfoByAbsPath(String innerAbsFilePath) {
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                boolean isRemove = deleteRecordInfoByAbsPath(innerAbsFilePath);
                CKLogger.d(TAG, "REMOVE FILE RECORD:remove file path = " + innerAbsFilePath +
                        " , remove = " + isRemove);
                mSyncFileDatabase.setTransactionSuccessful();
            } finally {
                mSyncFileDatabase.endTransaction();
            }
        }
    }

    /**
     * Removes a folder record and its whole subtree. When no record matches the path, nothing is
     * deleted and the empty transaction is still marked successful.
     */
    public void operateOutsideObserverFolderInfoByAbsPath(String innerAbsFolderPath) {
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                // 开始删除本地记录
                String parentId = queryLocalFileIdByAbsPathInnerForOutsidePath(innerAbsFolderPath);
                if (parentId != null) {
                    ArrayList<String> idList = new ArrayList<>();

                    CKLogger.d(TAG, "REMOVE FOLDER RECORD --> start remove origin record = " +
                            innerAbsFolderPath + " ,folder id = " + parentId);

                    // The folder's own id goes first, followed by all descendants in walk order,
                    // so the folder record is deleted before its children.
                    idList.add(parentId);
                    idList.addAll(queryAllLocalInfoByParentFolderIdForOutsidePath(parentId));

                    CKLogger.d(TAG, "REMOVE FOLDER RECORD --> all folders and files from = " +
                            innerAbsFolderPath + " ,all file id = " + idList);

                    // The delete happens inside the log message: Java evaluates the concatenation
                    // left to right, so the path is read before deleteRecordInfoByFileId runs.
                    // Removing or moving this log line would also remove the delete.
                    for (String id : idList) {
                        CKLogger.d(TAG,
                                "REMOVE FOLDER RECORD --> remove database record from parent path = "
                                        + innerAbsFolderPath + " , need remove = " +
                                        queryAbsPathByFileId(id) + ". is delete = " +
                                        deleteRecordInfoByFileId(id));
                    }
                }

                mSyncFileDatabase.setTransactionSuccessful();
            } finally {
                mSyncFileDatabase.endTransaction();
            }
        }
    }

    /**
     * Unlocked lookup; it is called from inside operateOutsideObserverFolderInfoByAbsPath while
     * the lock is held.
     */
    public String queryAbsPathByFileId(String fileId) {
        checkAndClearIfAccountChangedLocked();
        return mSyncFileDatabase.queryAbsPathByFileId(fileId);
    }

    /**
     * Breadth-first walk despite the name "stack": ids are added with offerLast and taken with
     * pollFirst, so the deque acts as a FIFO queue. The starting id itself is not added to the
     * result.
     */
    public List<SyncTotalFileInfo> queryAllCloudLocalInfoUnderSpecFolderPathByParentId(String spaceId) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            ArrayList<SyncTotalFileInfo> totalInfoList = new ArrayList<>();
            ArrayDeque<String> stack = new ArrayDeque<>();
            stack.offerLast(spaceId);
            while (!stack.isEmpty()) {
                String parentFolderId = stack.pollFirst();
                // Entries from queryAllTotalFileFolderByParentId go into the result, while the
                // separate folder-only query decides which ids are visited next.
                List<SyncTotalFileInfo> fileTotalInfoList = queryAllTotalFileFolderByParentId(parentFolderId);
                List<SyncTotalFileInfo> folderTotalInfoList = queryAllTotalFolderByParentId(parentFolderId);
                totalInfoList.addAll(fileTotalInfoList);

                for (SyncTotalFileInfo totalInfo : folderTotalInfoList) {
                    // A folder with local info is followed by its local id, otherwise by its cloud
                    // id, since children may be stored under either. Example: root R holds local
                    // folder F with id L5, so L5 is queued and F's entries are added on the next
                    // pass.
                    if (totalInfo.localFileInfo != null) {
                        stack.offerLast(totalInfo.getLocalFileId());
                    } else {
                        stack.offerLast(totalInfo.cloudFileInfo.id);
                    }
                }
            }

            return totalInfoList;
        }
    }

    /**
     * Returns spaceId followed by every descendant file and folder id; a null spaceId gives an
     * empty list instead of a walk from null.
     */
    public List<String> queryAllFileIdUnderSpecPathByParentId(String spaceId) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            ArrayList<String> fileIdList = new ArrayList<>();
            if (spaceId != null) {
                fileIdList.add(spaceId);
                fileIdList.addAll(queryAllFileInfoByParentFolderId(spaceId));
            }

            return fileIdList;
        }
    }

    /**
     * Breadth-first over the full id tree, unlocked. Each level adds its file ids, then its folder
     * ids, and queues those folders, so the result is ordered level by level.
     */
    public List<String> queryAllFileInfoByParentFolderId(String spaceId) {
        checkAndClearIfAccountChangedLocked();
        ArrayList<String> totalInfoList = new ArrayList<>();
        ArrayDeque<String> stack = new ArrayDeque<>();
        stack.offerLast(spaceId);
        while (!stack.isEmpty()) {
            String parentFolderId = stack.pollFirst();
            List<String> fileIdList = queryAllFileIdsByParentId(parentFolderId);
            List<String> folderIdList = queryAllFolderIdsByParentId(parentFolderId);
            totalInfoList.addAll(fileIdList);
            totalInfoList.addAll(folderIdList);

            for (String folderId : folderIdList) {
                stack.offerLast(folderId);
            }
        }

        return totalInfoList;
    }

    /**
     * Takes the lock but returns nothing; any result stays inside the database wrapper.
     */
    public void queryAllFilesAbsPathFromDatabase() {
        synchronized (OperateDataBaseManager.class) {
            mSyncFileDatabase.queryAllFilesAbsPathFromDatabase();
        }
    }

    /**
     * The map is keyed by absolute path; what the Long values hold is decided by the database
     * wrapper.
     */
    public Map<String, Long> queryAllLocalFilesAbsPath() {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryAllLocalFilesAbsPath();
        }
    }

    public Set<String> queryAllLocalFoldersAbsPath() {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryAllLocalFoldersAbsPath();
        }
    }

    /**
     * Same breadth-first walk as queryAllFileInfoByParentFolderId but over the outside-path
     * queries. The result excludes spaceId and is empty when it has no children.
     */
    public List<String> queryAllLocalInfoByParentFolderIdForOutsidePath(String spaceId) {
        checkAndClearIfAccountChangedLocked();
        ArrayList<String> totalInfoList = new ArrayList<>();
        ArrayDeque<String> stack = new ArrayDeque<>();
        stack.offerLast(spaceId);
        while (!stack.isEmpty()) {
            String parentFolderId = stack.pollFirst();
            List<String> fileIdList = queryAllLocalFileIdsByParentIdForOutsidePath(parentFolderId);
            List<String> folderIdList = queryAllLocalFolderIdsByParentIdForOutsidePath(parentFolderId);
            totalInfoList.addAll(fileIdList);
            totalInfoList.addAll(folderIdList);

            for (String folderId : folderIdList) {
                stack.offerLast(folderId);
            }
        }

        return totalInfoList;
    }

    /**
     * Unlocked pass-through with no account check.
     */
    public List<String> queryAllSyncedFiles() {
        return mSyncFileDatabase.queryAllSyncedFiles();
    }

    public List<String> queryAllSyncedFolderIdsByParentId(String id) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryAllSyncedFolderIdsByParentId(id);
        }
    }

    /**
     * Locked because covertChildrenInfoToOnlyLocalInfo and the cloud/local walk call it directly;
     * reentry keeps this working when those callers already hold the lock.
     */
    public List<SyncTotalFileInfo> queryAllTotalFileFolderByParentId(String parentId) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryAllTotalFileFolderByParentId(parentId);
        }
    }

    public List<SyncLocalFolderInfo> queryAllUnSyncedFolderIdsByParentId(String id) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryAllUnSyncedFolderIdsByParentId(id);
        }
    }

    /**
     * limit is passed through unchanged to cap how many dirty cloud records come back.
     */
    public List<SyncTotalFileInfo> queryCloudDirtyFileTotalInfo(int limit) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryCloudDirtyFileTotalInfo(limit);
        }
    }

    public String queryCloudSpecifiedPathByCloudFileId(String id) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryCloudSpecifiedPathByCloudFileId(id);
        }
    }

    public List<SyncTotalFileInfo> queryDeleteTotalInfo(int limit) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryDeleteTotalInfo(limit);
        }
    }

    public String queryFileParentIdByParentAbsPath(String parentPath) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryFileParentIdByParentAbsPath(parentPath);
        }
    }

    public String queryIdBySpecifiedPath(String parentPath) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryIdBySpecifiedPath(parentPath);
        }
    }

    public List<SyncTotalFileInfo> queryLocalDirtyFileTotalInfo(int limit) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryLocalDirtyFileTotalInfo(limit);
        }
    }

    /**
     * Unlocked and unchecked; a null result tells operateOutsideObserverFolderInfoByAbsPath that
     * there is nothing to delete.
     */
    public String queryLocalFileIdByAbsPathInnerForOutsidePath(String innerAbsFilePath) {
        return mSyncFileDatabase.queryLocalFileIdByAbsPathInnerForOutside(innerAbsFilePath);
    }

    public String queryLocalFolderIdBySpecifiedPath(String folderPath) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryLocalFolderIdBySpecifiedPath(folderPath);
        }
    }

    public List<SyncTotalFileInfo> queryLocalUnSyncFolderTotalInfo(int limit) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryLocalUnSyncFolderTotalInfo(limit);
        }
    }

    /**
     * Locked but without the account check; updateLocalInfoByTaskId calls it while already holding
     * the lock.
     */
    public SyncTotalFileInfo querySyncTotalInfoByTaskId(String taskId) {
        synchronized (OperateDataBaseManager.class) {
            return mSyncFileDatabase.querySyncTotalInfoByTaskId(taskId);
        }
    }

    /**
     * Locks on this instance rather than on the class, so it does not exclude callers holding the
     * class lock on another thread.
     */
    public SyncTotalFileInfo queryTotalFileInfoByFileId(String id) {
        synchronized (this) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryTotalFileInfoByFileId(id);
        }
    }

    public List<SyncTotalFileInfo> queryTotalFileInfoByParentId(String parentId, String address, boolean isCloudSide) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryTotalFileInfoByParentId(parentId, address, isCloudSide);
        }
    }

    public SyncTotalFileInfo queryTotalInfoByParentId(String id) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryTotalInfoByParentId(id);
        }
    }

    /**
     * Unlocked pass-through with no account check.
     */
    public SyncTotalFileInfo queryTotalInfoByParentIdAndName(String parentId, String name) {
        return mSyncFileDatabase.queryTotalInfoByParentIdAndName(parentId, name);
    }

    public SyncTotalFileInfo queryTotalInfoBySpecifiedPath(String specPath) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.queryTotalInfoBySpecifiedPath(specPath);
        }
    }

    /**
     * Turns a record into local-only: it moves the record to a fresh "LOCAL-" id, then rewrites
     * every descendant under new ids, all in one transaction.
     */
    public boolean updateAllInfoToLocalFile(SyncTotalFileInfo syncTotalFileInfo) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            try {
                mSyncFileDatabase.beginTransaction();
                String updateLocalFileId = "LOCAL-" + UUID.randomUUID().toString();
                boolean isUnlink = insertOrUpdateLocalFileInfo(updateLocalFileId, syncTotalFileInfo.localFileId,
                        syncTotalFileInfo.localFileInfo, true);

                if (isUnlink) {
                    // Children are still found through the old localFileId, because only the
                    // parent row's id has changed at this point.
                    isUnlink = covertChildrenInfoToOnlyLocalInfo(syncTotalFileInfo.localFileId, updateLocalFileId);
                }

                // Both the parent move and the whole recursive rewrite must succeed; otherwise
                // false is returned and the transaction is ended without being marked.
                if (isUnlink) {
                    mSyncFileDatabase.setTransactionSuccessful();
                } else {
                    return false;
                }
            } finally {
                mSyncFileDatabase.endTransaction();
            }

            return true;
        }
    }

    public boolean updateCloudFileInfoByFileId(String id, SyncCloudFileInfo newCloudFileInfo) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.updateCloudFileInfoByFileId(id, newCloudFileInfo);
        }
    }

    public boolean updateCloudFileInfoByTaskId(SyncCloudFileInfo newCloudFileInfo, String taskId) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.updateCloudFileInfoByTaskId(newCloudFileInfo, taskId);
        }
    }

    public boolean updateCloudFolderInfoByLocalFileId(SyncCloudFileInfo newCloudFileInfo,
                                                      String localFileId) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.updateCloudFolderInfoByLocalFileId(newCloudFileInfo,
                    localFileId);
        }
    }

    public boolean updateFileInfoByFileId(String id, SyncLocalFileInfo syncLocalFileInfo) {
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                boolean isUpdate = mSyncFileDatabase.updateFileInfoByFileId(id, syncLocalFileInfo);
                mSyncFileDatabase.setTransactionSuccessful();
                return isUpdate;
            } finally {
                mSyncFileDatabase.endTransaction();
            }
        }
    }

    public boolean updateFolderInfoByFileId(String id, FolderInfo folderInfo) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.updateFolderInfoByFileId(id, folderInfo);
        }
    }

    /**
     * Makes local, cloud and target info agree after an upload, with everything keyed by the cloud
     * id. The transaction is marked only when all four writes report true.
     */
    public boolean updateLocalCloudTargetInfoConsistency(SyncCloudFileInfo cloudFileInfo, SyncTotalFileInfo syncTotalFileInfo) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            try {
                mSyncFileDatabase.beginTransaction();
                SyncLocalFileInfo updateLocalFileInfo = syncTotalFileInfo.localFileInfo;
                String updateLocalFileId = syncTotalFileInfo.localFileId;
                // The local info is written with the cloud id as new id and the current local id
                // as old id, with needUpdateLocalFileId false.
                boolean updateLocal = mSyncFileDatabase.insertOrUpdateLocallyFileInfo(
                        cloudFileInfo.id, updateLocalFileId, updateLocalFileInfo, false);

                // The cloud record keeps id, times, type, revision, label and privacy from the
                // server, but takes name, parent id, size and sha1 from the local info, with
                // status "normal".
                SyncCloudFileInfo updateCloudFileInfo = new SyncCloudFileInfo(
                        cloudFileInfo.id, updateLocalFileInfo.getName(),
                        cloudFileInfo.modifyTime, cloudFileInfo.createTime,
                        cloudFileInfo.localModifyTime, cloudFileInfo.localCreateTime,
                        cloudFileInfo.type, updateLocalFileInfo.getParentId(),
                        cloudFileInfo.revision, "normal",
                        updateLocalFileInfo.getSize(), cloudFileInfo.label,
                        updateLocalFileInfo.getSha1(), cloudFileInfo.privacyStatus, false);
                boolean updateCloud = mSyncFileDatabase.updateCloudFileInfoByFileId(
                        cloudFileInfo.id, updateCloudFileInfo);

                // The target now matches the local parent, name and sha1, so the next comparison
                // sees both sides at the same target.
                SyncTargetInfo newTargetInfo = new SyncTargetInfo(updateLocalFileInfo.getParentId(),
                        updateLocalFileInfo.getName(), updateLocalFileInfo.getSha1());
                boolean updateTarget = mSyncFileDatabase.updateTargetInfoByFileId(cloudFileInfo.id, newTargetInfo);

                // Clearing the task id to null ends the link between this record and its finished
                // sync task.
                boolean updateTaskId = mSyncFileDatabase.updateTaskId(cloudFileInfo.id, null);
                if (updateLocal && updateCloud && updateTarget && updateTaskId) {
                    mSyncFileDatabase.setTransactionSuccessful();
                } else {
                    return false;
                }
            } finally {
                mSyncFileDatabase.endTransaction();
            }

            return true;
        }
    }

    public boolean updateLocalFileByAbsPath(String absPath, SyncLocalFileInfo updateLocalFileInfo) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.updateLocalFileByAbsPath(absPath, updateLocalFileInfo);
        }
    }

    // 文件或者文件夹本地被删除时，标记为删除，并且云端状态置为正常状态
    public boolean updateLocalFileDeleteStatusByLocalFileId(String localFileId) {
        // Sets two columns by name in one update: local_status to LocalStatus.DELETE's string and
        // cloud_status to "normal".
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            HashMap<String, String> updateColumn = new HashMap<>();
            updateColumn.put("local_status",
                    LocalStatus.DELETE.toString());
            updateColumn.put("cloud_status",
                    "normal");
            return mSyncFileDatabase.updateCloudLocalFileInfoByFileId(localFileId, updateColumn);
        }
    }

    public boolean updateLocalFileInfoByTaskId(SyncLocalFileInfo syncLocalFileInfo, String taskId) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.updateLocalFileInfoByTaskId(syncLocalFileInfo, taskId);
        }
    }

    public boolean updateLocalInfoByParentId(String localFileId, String parentId) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.updateLocalInfoByParentId(localFileId, parentId);
        }
    }

    /**
     * Builds fresh local info from the cloud info of the record holding taskId, using the
     * downloaded path and modify time. It returns false when the record or its cloud info is
     * missing.
     */
    public boolean updateLocalInfoByTaskId(String taskId, long modifyTime, String localPath) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            SyncTotalFileInfo totalFileInfo = querySyncTotalInfoByTaskId(taskId);
            if (totalFileInfo != null &&
                    totalFileInfo.cloudFileInfo != null) {
                SyncCloudFileInfo cloudInfo = totalFileInfo.cloudFileInfo;
                // The new local info copies parent id, name, type, size and sha1 from the cloud
                // side and sets status to LocalStatus.INIT.
                SyncLocalFileInfo newLocalFileInfo = new SyncLocalFileInfo(cloudInfo.parentId,
                        localPath, cloudInfo.name, cloudInfo.type,
                        cloudInfo.size, modifyTime, cloudInfo.sha1,
                        0L, LocalStatus.INIT.toString(), 1);
                long result = mSyncFileDatabase.updateLocalFileInfoByTaskId(taskId, newLocalFileInfo,
                        cloudInfo.id);
                // The database returns a count; any value above zero counts as success.
                return result > 0L;
            }

            return false;
        }
    }

    /**
     * Writes local info under fileId, points the target at the local parent and name, then clears
     * the task id. The transaction is marked only if all three writes succeed.
     */
    public boolean updateLocalTargetInfoByFileId(String fileId, SyncLocalFileInfo updateLocalFileInfo,
                                                 SyncCloudFileInfo currCloudFileInfo, boolean isUpdateCloudSha1) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();

                boolean updateLocal = mSyncFileDatabase.insertOrUpdateLocallyFileInfo(fileId,
                        fileId, updateLocalFileInfo, false);

                SyncTargetInfo newTargetInfo = new SyncTargetInfo(updateLocalFileInfo.getParentId(),
                        updateLocalFileInfo.getName(), null);
                // The target sha1 comes from the local file when isUpdateCloudSha1 is true,
                // otherwise from currCloudFileInfo, which must then be non-null.
                if (isUpdateCloudSha1) {
                    newTargetInfo.setTargetSyncSha1(updateLocalFileInfo.getSha1());
                } else {
                    newTargetInfo.setTargetSyncSha1(currCloudFileInfo.sha1);
                }
                boolean updateTarget = mSyncFileDatabase.updateTargetInfoByFileId(fileId, newTargetInfo);
                boolean updateTaskId = mSyncFileDatabase.updateTaskId(fileId, null);

                if (updateLocal && updateTarget && updateTaskId) {
                    mSyncFileDatabase.setTransactionSuccessful();
                } else {
                    return false;
                }
            } finally {
                mSyncFileDatabase.endTransaction();
            }

            return true;
        }
    }

    /**
     * Handles a move: if the moved record has cloud info, its local id is kept out of the removal
     * list and its row is marked deleted instead. Every id still in the list then has its record
     * deleted.
     */
    public void updateMoveFromInfoByTotalInfo(List<String> needRemoveLocalIdList,
                                              SyncTotalFileInfo totalFileInfo) {
        synchronized (OperateDataBaseManager.class) {
            try {
                checkAndClearIfAccountChangedLocked();
                mSyncFileDatabase.beginTransaction();
                if (totalFileInfo.cloudFileInfo != null) {
                    // This mutates the caller's list, and List.remove drops only the first
                    // matching entry.
                    needRemoveLocalIdList.remove(totalFileInfo.localFileId);
                    if (totalFileInfo.localFileId != null) {
                        boolean isUpdate = mSyncFileDatabase.updateMoveFromInfoToDelete(totalFileInfo.localFileId);
                        CKLogger.d(TAG, "update move from record to delete = " +
                                totalFileInfo.localFileId + " , update = " + isUpdate);
                        // The sync task is cancelled only for the record marked deleted here;
                        // deleteRecordByIds cancels tasks for the rest.
                        SyncTaskManager.cancelSyncTaskIfNeed(totalFileInfo);
                    }
                }
                CKLogger.d(TAG, "start remove record for move form data , need remove = " +
                        needRemoveLocalIdList);
                // Runs even when cloud info is null, in which case every id in the list is
                // deleted.
                deleteRecordByIds(needRemoveLocalIdList);
                mSyncFileDatabase.setTransactionSuccessful();
            } finally {
                mSyncFileDatabase.endTransaction();
            }
        }
    }

    /**
     * Locked single-call wrapper; isCloudFirst is passed through to choose which side's sha1 wins.
     */
    public boolean updateSHA1InfoForCloudOrLocalFirstStrategyByFileId(String fileId,
                                                                      SyncCloudFileInfo updateCloud, SyncLocalFileInfo updateLocal,
                                                                      boolean isCloudFirst) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.updateSHA1InfoForCloudOrLocalFirstStrategyByFileId(fileId,
                    updateCloud, updateLocal, isCloudFirst);
        }
    }

    /**
     * 冲突策略 --> 合并
     * 本地文件被重命名为不冲突的路径，并作为新的本地记录插入
     *
     * @param context
     * @param syncPath               备份体同步根目录
     * @param originUpdateCloud      云端待更新数据
     * @param originUpdateLocalTotal 本地待更新数据
     * @param isLocalModifyOrAdd     是否更新云端信息
     */
    public boolean updateSHA1InfoForMergeStrategy(Context context, String syncPath,
                                                  SyncCloudFileInfo originUpdateCloud, SyncTotalFileInfo originUpdateLocalTotal,
                                                  boolean isLocalModifyOrAdd) {
        // Merge resolution: optionally write cloud info for the local record, rename the local
        // file on disk to a free name, and insert the renamed file as a new local record. True
        // means both the cloud write and the insert succeeded.
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            try {
                mSyncFileDatabase.beginTransaction();
                boolean updateCloud = true;
                SyncLocalFileInfo currUpdateLocalInfo = originUpdateLocalTotal.localFileInfo;
                // 如果本地是更新操作，更新云端
                if (isLocalModifyOrAdd) {
                    // The cloud info takes the local spec path before it is written, so the cloud
                    // entry describes the original location.
                    originUpdateCloud.setSpecPath(currUpdateLocalInfo.getPath());
                    updateCloud = mSyncFileDatabase.insertOrUpdateNewCloudFileInfoByLocalFileId(
                            originUpdateLocalTotal.localFileId, originUpdateCloud, true);
                    CKLogger.d(TAG, "SYNC META--> merge strategy , update cloud info , is update = "
                            + updateCloud);
                }

                // 将本地文件重命名为不冲突的路径
                String originRealPath = SyncFileUtils.convertSpecifiedPathToRealPath(context,
                        currUpdateLocalInfo.getPath(), syncPath);
                // The non-clashing path comes from SyncFileUtils for the same parent. updateName
                // is the text after the last '/': "/x/a (1).txt" gives "a (1).txt", and a path
                // with no '/' is used whole.
                String updateRealPath = SyncFileUtils.getUniquePathIfFileExisted(syncPath, originRealPath, currUpdateLocalInfo.getParentId());
                String updateName = updateRealPath.substring(updateRealPath.lastIndexOf('/') + 1);

                // 跳过自己操作（比如：move,rename,create,modify...）引起的文件监听回调
                HashSet<Integer> originUpdateActionFlag = new HashSet<>();
                // Skips are registered before renameTo, so the MOVED_FROM event on the old path
                // and the MOVED_TO event on the new path are already covered when the observer
                // reports them.
                originUpdateActionFlag.add(FileObserver.MOVED_FROM);
                FileSyncOperationManager.getOperation().setSkipObserverPath(syncPath,
                        originRealPath, originUpdateActionFlag);
                CKLogger.d(TAG, "SYNC META--> merge strategy , old path = " + originRealPath +
                        " , new path = " + updateRealPath);

                File targetFile = new File(updateRealPath);
                HashSet<Integer> updateLocalSkipFlag = new HashSet<>();
                updateLocalSkipFlag.add(FileObserver.MOVED_TO);
                FileSyncOperationManager.getOperation().setSkipObserverPath(syncPath,
                        targetFile.getAbsolutePath(), updateLocalSkipFlag);

                File oldFile = new File(originRealPath);
                boolean isInsert = false;
                // If the rename fails, isInsert stays false and the method returns false. The
                // rename itself is a filesystem change and is not covered by the database
                // transaction.
                if (oldFile.renameTo(targetFile)) {
                    currUpdateLocalInfo.setPath(SyncFileUtils.convertRealPathToSpecifiedPath(context,
                            updateRealPath, syncPath));
                    currUpdateLocalInfo.setName(updateName);
                    currUpdateLocalInfo.setModifyTime(targetFile.lastModified());
                    // The renamed file gets a brand-new "LOCAL-" id used as both new and old id,
                    // so it is added as a separate record rather than replacing the original.
                    String newLocalId = "LOCAL-" + UUID.randomUUID().toString();
                    isInsert = mSyncFileDatabase.insertOrUpdateLocallyFileInfo(newLocalId,
                            newLocalId, currUpdateLocalInfo, false);
                    CKLogger.d(TAG, "SYNC META--> merge strategy , insert new file = " + isInsert);
                }

                // When isLocalModifyOrAdd is false, updateCloud stays true, so success depends
                // only on the rename and the insert.
                if (updateCloud && isInsert) {
                    mSyncFileDatabase.setTransactionSuccessful();
                } else {
                    return false;
                }
            } finally {
                mSyncFileDatabase.endTransaction();
            }

            return true;
        }
    }

    /**
     * Passing null as taskId clears the link, as updateLocalTargetInfoByFileId and
     * updateLocalCloudTargetInfoConsistency do.
     */
    public boolean updateTaskId(String localId, String taskId) {
        synchronized (OperateDataBaseManager.class) {
            checkAndClearIfAccountChangedLocked();
            return mSyncFileDatabase.updateTaskId(localId, taskId);
        }
    }
}
