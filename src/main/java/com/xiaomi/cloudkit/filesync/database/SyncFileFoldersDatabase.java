/*
 * Keeps one SQLite table, sync_file_info, whose rows can hold a local side, a cloud side and a
 * target state (parent, name, SHA-1, revision) for one file or folder. Callers usually insert a
 * row when only one side is known. Later calls fill in the other side by matching cloud_file_id,
 * local_file_id, local_file_path or task_id. queryTotalFileInfo turns rows back into
 * SyncTotalFileInfo objects. The dirty queries pick rows whose local or cloud SHA-1 has left the
 * target SHA-1. All methods share the writable handle opened in the constructor, and
 * beginTransaction, setTransactionSuccessful and endTransaction group several writes when called
 * in that order.
 */
package com.xiaomi.cloudkit.filesync.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.CloudFileType;
import com.xiaomi.cloudkit.filesync.infos.FolderInfo;
import com.xiaomi.cloudkit.filesync.infos.LocalStatus;
import com.xiaomi.cloudkit.filesync.infos.SyncLocalFileInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncLocalFolderInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTargetInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTotalFileInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;
import com.xiaomi.cloudkit.filesync.util.CalendarUtils;
import com.xiaomi.cloudkit.filesync.util.IOUtils;
import com.xiaomi.cloudkit.filesync.util.SyncFileUtils;


import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementing Closeable lets callers use try-with-resources. After close the instance cannot be
 * reopened, and a new one must be built to reach the database again.
 */
public class SyncFileFoldersDatabase implements Closeable {
    /**
     * Both retry loops test retryCount <= MAX_RETRY_COUNT and increment only after a failure, so a
     * bulk read runs with counts 0, 1, 2 and 3: at most four attempts before the empty result is
     * returned.
     */
    private static final int MAX_RETRY_COUNT = 3;
    public static final String TAG = "CloudkitLog_SyncFileFoldersDatabase";

    private static final String ACCOUNT_KEY = "sync_data_account_key";
    /**
     * The dirty and unsynced-folder queries filter local_parent_id with LIKE 'LOCAL%', which every
     * id starting with this prefix satisfies. SQLite's LIKE also ignores ASCII case by default.
     */
    public static final String LOCAL_FILE_ID_PREFIX = "LOCAL-";

    private final Context mContext;
    /**
     * Passed with mContext to SyncFileUtils.convertSpecifiedPathToRealPath whenever a stored
     * local_file_path is turned into a real path for callers.
     */
    private final String mContainerId;

    /**
     * Value compared against local_type and cloud_type to tell folders from files. In SQL, a test
     * such as local_type != ? is unknown rather than true when the column is NULL, so rows with a
     * NULL type drop out of such filters unless a query adds IS NULL.
     */
    public static final String FOLDER_TYPE = "folder";
    private final SyncFileFoldersDBModel mSyncFileDatabaseModel;
    /**
     * Set once in the constructor and cleared in close. A null value is the only closed marker
     * that checkDatabaseAvailableState looks at.
     */
    private SQLiteDatabase mWritableDatabase;

    /**
     * Opens the writable database at once, so any failure to create or open the account's database
     * surfaces here rather than on the first query.
     */
    public SyncFileFoldersDatabase(Context context, String accountKey, String containerId) {
        mContext = context;
        mContainerId = containerId;
        mSyncFileDatabaseModel = new SyncFileFoldersDBModel(context, accountKey);
        mWritableDatabase = mSyncFileDatabaseModel.getWritableDatabase();
    }

    /**
     * Called first by most readers and writers. It turns use after close into an
     * IllegalStateException instead of a failure deeper inside a query.
     */
    private void checkDatabaseAvailableState() {
        if (mWritableDatabase == null) {
            throw new IllegalStateException("database is already closed.");
        }
    }

    /**
     * Guards indexes from Cursor.getColumnIndex, which returns -1 for a missing column. The log
     * reports the position in the array, not the column name: for {2, -1} it logs index = 1 and
     * then throws IllegalArgumentException. Where indexes came from getColumnIndexOrThrow, a
     * missing column has already thrown before this runs.
     */
    public static void checkIndexesValid(int[] indexes, String from) {
        for (int i = 0; i < indexes.length; i++) {
            int index = indexes[i];
            if (index < 0) {
                CKLogger.e(TAG, "check column index error ,column need create in db,index = " + i
                        + " , from = " + from);
                throw new IllegalArgumentException("index must >=0");
            }
        }
    }

    /**
     * The group id is whatever CalendarUtils derives from a modify time. Every writer that stores
     * local_modify_time fills group_id through this method, so the two columns change together.
     */
    private String generateGroupId(long modifiedTime) {
        return CalendarUtils.generateGroupId(modifiedTime);
    }

    /**
     * True when some row has fileId as its cloud id or its local id, because moveToFirst is false
     * on an empty result. It runs the same query as shouldUpdateCloudFileInfo and differs only in
     * how the cursor is closed.
     */
    private boolean needUpdateCloudFileInfo(String fileId) {
        checkDatabaseAvailableState();
        String sql = "select * from sync_file_info where (cloud_file_id = ? or local_file_id = ?);";
        Cursor cursor = mWritableDatabase.rawQuery(sql, new String[]{fileId, fileId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the cloud half of the cursor's current row. It returns null when cloud_file_id is
     * null or empty, which is how a row known only locally is recognised. getColumnIndexOrThrow
     * makes an absent column fail with IllegalArgumentException instead of reading a wrong index.
     */
    private SyncCloudFileInfo queryCloudFileInfo(Cursor cursor) {
        String cloudFileId = cursor.getString(cursor.getColumnIndexOrThrow("cloud_file_id"));
        if (TextUtils.isEmpty(cloudFileId)) {
            return null;
        }
        String cloudFileName = cursor.getString(cursor.getColumnIndexOrThrow("cloud_file_name"));
        String cloudParentId = cursor.getString(cursor.getColumnIndexOrThrow("cloud_parent_id"));
        String cloudRevision = cursor.getString(cursor.getColumnIndexOrThrow("cloud_revision"));
        String cloudHash = cursor.getString(cursor.getColumnIndexOrThrow("cloud_sha1"));
        String cloudFileType = cursor.getString(cursor.getColumnIndexOrThrow("cloud_type"));
        String cloudLabel = cursor.getString(cursor.getColumnIndexOrThrow("cloud_label"));
        String cloudStatus = cursor.getString(cursor.getColumnIndexOrThrow("cloud_status"));
        String cloudPrivacyStatus =
                cursor.getString(cursor.getColumnIndexOrThrow("cloud_privacy_status"));

        long cloudFileSize = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_file_size"));
        long cloudCreateTime = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_create_time"));
        long cloudModifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow("cloud_modify_time"));
        long cloudLocalCreateTime = cursor.getLong(
                cursor.getColumnIndexOrThrow("cloud_local_create_time"));
        long cloudLocalModifyTime = cursor.getLong(
                cursor.getColumnIndexOrThrow("cloud_local_modify_time"));
        return new SyncCloudFileInfo(cloudFileId, cloudFileName, cloudModifiedTime, cloudCreateTime,
                cloudLocalModifyTime, cloudLocalCreateTime, cloudFileType, cloudParentId,
                cloudRevision, cloudStatus, cloudFileSize, cloudLabel, cloudHash, cloudPrivacyStatus,
                false);
    }

    private String queryGroupId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
    }

    private String queryLocalFileId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("local_file_id"));
    }

    /**
     * Builds the local half of the row. It returns null when local_file_id or local_parent_id is
     * empty, so a row that has a local id but no parent id still reports no local info.
     * local_status is passed through as the raw stored string.
     */
    private SyncLocalFileInfo queryLocalFileInfo(Cursor cursor) {
        String localFileId = queryLocalFileId(cursor);
        if (TextUtils.isEmpty(localFileId)) {
            return null;
        }
        String localParentId = cursor.getString(cursor.getColumnIndexOrThrow("local_parent_id"));
        if (TextUtils.isEmpty(localParentId)) {
            return null;
        }

        String localFilePath = cursor.getString(cursor.getColumnIndexOrThrow("local_file_path"));
        String localFileName = cursor.getString(cursor.getColumnIndexOrThrow("local_file_name"));
        String localFileType = cursor.getString(cursor.getColumnIndexOrThrow("local_type"));
        long localFileSize = cursor.getLong(cursor.getColumnIndexOrThrow("local_file_size"));
        long localModifyTime = cursor.getLong(cursor.getColumnIndexOrThrow("local_modify_time"));
        String localSha1 = cursor.getString(cursor.getColumnIndexOrThrow("local_sha1"));
        long localVersion = cursor.getLong(cursor.getColumnIndexOrThrow("local_version"));
        String localStatusStr = cursor.getString(cursor.getColumnIndexOrThrow("local_status"));
        return new SyncLocalFileInfo(localParentId, localFilePath, localFileName, localFileType,
                localFileSize, localModifyTime, localSha1, localVersion, localStatusStr, 0);
    }

    /**
     * The status is read separately from queryLocalFileInfo, so queryTotalFileInfo gets a status
     * even for rows whose local half is null.
     */
    private LocalStatus queryLocalStatus(Cursor cursor) {
        return LocalStatus.createFromString(
                cursor.getString(cursor.getColumnIndexOrThrow("local_status")));
    }

    /**
     * A target exists only when target_sync_parent_id is set. Otherwise the result is null, even
     * when a target name or SHA-1 is stored.
     */
    private SyncTargetInfo queryTargetInfo(Cursor cursor) {
        String targetSyncParentId = cursor.getString(
                cursor.getColumnIndexOrThrow("target_sync_parent_id"));
        if (TextUtils.isEmpty(targetSyncParentId)) {
            return null;
        }
        String targetSyncName = cursor.getString(
                cursor.getColumnIndexOrThrow("target_sync_file_name"));
        String targetSyncSha1 = cursor.getString(
                cursor.getColumnIndexOrThrow("target_sync_sha1"));
        return new SyncTargetInfo(targetSyncParentId, targetSyncName, targetSyncSha1);
    }

    /**
     * Checks a caller-supplied sort key against the real column names of sync_file_info. The LIMIT
     * 0 query returns no rows but still exposes the column list. The match is exact and
     * case-sensitive. queryTotalFileInfoByParentId pastes the key into ORDER BY only after this
     * returns true.
     */
    private boolean isSortableColumn(String column) {
        Cursor cursor = mWritableDatabase.rawQuery("select * from sync_file_info limit 0", null);
        try {
            for (String name : cursor.getColumnNames()) {
                if (name.equals(column)) {
                    return true;
                }
            }
            return false;
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    private String queryTargetRevision(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("target_revision"));
    }

    private String queryTaskId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("task_id"));
    }

    /**
     * Assembles the full view of the cursor's current row: cloud, local and target parts, each
     * possibly null, plus status, target revision, task id and group id. The file id comes only
     * from local_file_id, so a cloud-only row yields a null file id even though cloud_file_id is
     * set. The cursor must already be positioned on a row.
     */
    private SyncTotalFileInfo queryTotalFileInfo(Cursor cursor) {
        SyncCloudFileInfo cloudFileInfo = queryCloudFileInfo(cursor);
        SyncLocalFileInfo localFileInfo = queryLocalFileInfo(cursor);
        SyncTargetInfo targetInfo = queryTargetInfo(cursor);
        String fileId = queryLocalFileId(cursor);
        LocalStatus localStatus = queryLocalStatus(cursor);
        String targetRevision = queryTargetRevision(cursor);
        String taskId = queryTaskId(cursor);
        String groupId = queryGroupId(cursor);
        SyncTotalFileInfo syncTotalFileInfo = new SyncTotalFileInfo(cloudFileInfo, localFileInfo,
                targetInfo, fileId, groupId);
        syncTotalFileInfo.setStatus(localStatus);
        syncTotalFileInfo.setTargetRevision(targetRevision);
        syncTotalFileInfo.setTaskId(taskId);
        return syncTotalFileInfo;
    }

    /**
     * Existence test used by both insert-or-update methods. Its answer decides whether they update
     * every matching row or insert a new one.
     */
    private boolean shouldUpdateCloudFileInfo(String fileId) {
        checkDatabaseAvailableState();
        String sql = "select * from sync_file_info where (cloud_file_id = ? or local_file_id = ?);";
        Cursor cursor = mWritableDatabase.rawQuery(sql, new String[]{fileId, fileId});
        try {
            return cursor.moveToFirst();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Starts a transaction on the shared handle. Follow it with setTransactionSuccessful once the
     * work is done, and always with endTransaction, typically in a finally block.
     */
    public void beginTransaction() {
        mWritableDatabase.beginTransaction();
    }

    @Override
    public void close() {
        // The field is cleared before the model closes. Later calls guarded by
        // checkDatabaseAvailableState then fail with IllegalStateException rather than using a
        // closed handle.
        mWritableDatabase = null;
        mSyncFileDatabaseModel.close();
    }

    /**
     * Deletes the row only when it has no cloud id, meaning the item was never linked to a cloud
     * file. A row that already has a cloud id is kept. Returns true when at least one row was
     * removed.
     */
    public boolean deleteMoveFromInfoWithUnSync(String fileId) {
        checkDatabaseAvailableState();
        return mWritableDatabase.delete("sync_file_info",
                "local_file_id = ? AND cloud_file_id IS NULL", new String[]{fileId}) > 0;
    }

    /**
     * Deletes every row whose local id or cloud id equals fileId. True when at least one row was
     * removed.
     */
    public boolean deleteRecordByFileId(String fileId) {
        return mWritableDatabase.delete("sync_file_info", "local_file_id =? OR cloud_file_id =?",
                new String[]{fileId, fileId}) > 0;
    }

    /**
     * Deletes non-folder rows at this stored path. A row with a NULL local_type is not matched,
     * because NULL != 'folder' is not true in SQL.
     */
    public boolean deleteRecordInfoByAbsPath(String path) {
        return mWritableDatabase.delete("sync_file_info", "local_file_path = ? AND local_type !=?",
                new String[]{path, FOLDER_TYPE}) > 0;
    }

    /**
     * Only reads rows; nothing is removed here. It returns a map from local id to stored path for
     * rows marked DELETE locally. Each row must also have a cloud id, and its cloud_status must
     * equal either the DELETE status string or purged. If local ids repeat, the later row's path
     * replaces the earlier one in the map.
     */
    public Map<String, String> deleteSyncedInfoWithDeleteStatus() {
        HashMap<String, String> ids = new HashMap<>();
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT local_file_id , local_file_path FROM sync_file_info WHERE local_status =? "
                        + " AND cloud_file_id IS NOT NULL AND (cloud_status =? OR cloud_status" + " =?)",
                new String[]{LocalStatus.DELETE.toString(), LocalStatus.DELETE.toString(),
                        "purged"});
        try {
            while (cursor != null && cursor.moveToNext()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int filePathIndex = cursor.getColumnIndex("local_file_path");
                int[] indexes = new int[]{localIdIndex, filePathIndex};
                // Checked on every row even though the columns cannot change between rows. A
                // missing column throws before anything is put into the map.
                checkIndexesValid(indexes, "deleteSyncedInfoWithDeleteStatus");
                ids.put(cursor.getString(localIdIndex), cursor.getString(filePathIndex));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public void deleteTable() {
        mSyncFileDatabaseModel.deleteTable(mWritableDatabase);
    }

    /**
     * Same read as deleteSyncedInfoWithDeleteStatus, but for rows marked DELETE locally that have
     * no cloud id. It returns local id to stored path, and no row is removed here.
     */
    public Map<String, String> deleteUnSyncInfoWithDeleteStatus() {
        HashMap<String, String> ids = new HashMap<>();
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT local_file_id , local_file_path FROM sync_file_info WHERE local_status =? "
                        + " AND cloud_file_id IS NULL", new String[]{LocalStatus.DELETE.toString()});
        try {
            while (cursor != null && cursor.moveToNext()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int filePathIndex = cursor.getColumnIndex("local_file_path");
                int[] indexes = new int[]{localIdIndex, filePathIndex};
                checkIndexesValid(indexes, "deleteUnSyncInfoWithDeleteStatus");
                ids.put(cursor.getString(localIdIndex), cursor.getString(filePathIndex));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Ends the current transaction. Changes commit only if setTransactionSuccessful was called
     * since beginTransaction; otherwise Android rolls them back.
     */
    public void endTransaction() {
        mWritableDatabase.endTransaction();
    }

    /**
     * Claims a row that so far exists only on the cloud side. The WHERE clause needs cloud_file_id
     * = fileId and a NULL local_file_id, so a row already linked locally is left alone and 0 is
     * returned. The row gets the same id as its local id, DOWNLOAD status, the task id, the target
     * location and a target_revision of "0". The result is a count of changed rows, not a row id.
     */
    public long firstDownloadFile(String fileId, SyncTargetInfo targetInfo, String taskId) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", fileId);
        values.put("local_status", LocalStatus.DOWNLOAD.toString());
        values.put("task_id", taskId);
        values.put("target_sync_parent_id", targetInfo.getTargetSyncParentId());
        values.put("target_sync_file_name", targetInfo.getTargetSyncName());
        // The target revision is reset to "0" regardless of cloud_revision, so the row starts its
        // download with no target revision recorded.
        values.put("target_revision", "0");
        return mWritableDatabase.update("sync_file_info", values,
                "cloud_file_id=? and local_file_id" + " is NULL",
                new String[]{fileId});
    }

    /**
     * True when any row names parentId as its local or cloud parent. updateLocalInfoByParentId
     * uses this to skip work when a folder has no children.
     */
    public boolean hasInfoByParentId(String parentId) {
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT * FROM sync_file_info WHERE local_parent_id =?"
                        + "  OR cloud_parent_id =?", new String[]{parentId, parentId});
        try {
            return cursor.moveToFirst();
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Writes one folder row carrying both cloud and local data, with just_in_local 0.
     * ContentValues keeps the last value per key, so the local_file_id put first (the cloud id) is
     * replaced further down by folder.getFileId(). CONFLICT_REPLACE lets SQLite delete a row that
     * conflicts with the new one on a table constraint before inserting. The result is true when
     * the insert returns a row id above 0.
     */
    public boolean insertCloudLocalFolderInfo(SyncCloudFileInfo cloudFileInfo, FolderInfo folder) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", cloudFileInfo.id);
        values.put("just_in_local", 0);

        values.put("cloud_file_id", cloudFileInfo.id);
        values.put("cloud_file_name", cloudFileInfo.name);
        values.put("cloud_file_size", cloudFileInfo.size);
        values.put("cloud_parent_id", cloudFileInfo.parentId);
        values.put("cloud_revision", cloudFileInfo.revision);
        values.put("cloud_sha1", cloudFileInfo.sha1);
        // Stores whatever CloudFileType.transferToLocalTypeIfNeeded returns for the name and cloud
        // type, so later FOLDER_TYPE comparisons on cloud_type see the converted value.
        values.put("cloud_type",
                CloudFileType.transferToLocalTypeIfNeeded(cloudFileInfo.name,
                        cloudFileInfo.type));
        values.put("cloud_label", cloudFileInfo.label);
        values.put("cloud_create_time", cloudFileInfo.createTime);
        values.put("cloud_modify_time", cloudFileInfo.modifyTime);
        values.put("cloud_local_create_time", cloudFileInfo.localCreateTime);
        values.put("cloud_local_modify_time", cloudFileInfo.localModifyTime);
        values.put("cloud_status", cloudFileInfo.status);
        values.put("cloud_privacy_status", cloudFileInfo.privacyStatus);

        values.put("local_file_id", folder.getFileId());
        values.put("local_file_name", folder.getFileName());
        values.put("local_parent_id", folder.getParentId());
        values.put("local_file_path", folder.getFilePath());
        values.put("local_type", folder.getFolderType());
        values.put("local_modify_time", folder.getModifiedTime());
        values.put("local_status", folder.getFolderStatus());
        // getModifiedTime is a string here. Long.parseLong throws NumberFormatException when it is
        // not a decimal long, and the insert never runs.
        values.put("group_id", generateGroupId(Long.parseLong(folder.getModifiedTime())));

        // The target is set to the folder's current local parent and name, so the target side
        // starts out equal to the local side.
        values.put("target_sync_parent_id", folder.getParentId());
        values.put("target_sync_file_name", folder.getFileName());

        return mWritableDatabase.insertWithOnConflict("sync_file_info", null, values,
                SQLiteDatabase.CONFLICT_REPLACE) > 0;
    }

    /**
     * Inserts a fresh local-only row in SYNCING status, with no type, no target and no cloud
     * columns. The body is identical to insertLocalFileInfo. SQLiteDatabase.insert returns the new
     * row id, or -1 on failure.
     */
    public long insertFileInfo(String fileId, SyncLocalFileInfo fileInfo) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", fileId);
        values.put("local_parent_id", fileInfo.getParentId());
        values.put("local_file_path", fileInfo.getPath());
        values.put("local_file_name", fileInfo.getName());
        values.put("local_file_size", fileInfo.getSize());
        values.put("local_modify_time", fileInfo.getModifyTime());
        values.put("group_id", generateGroupId(fileInfo.getModifyTime()));
        values.put("local_sha1", fileInfo.getSha1());
        values.put("local_status", LocalStatus.SYNCING.toString());
        return mWritableDatabase.insert("sync_file_info", null, values);
    }

    /**
     * Despite the insert name, this updates a row. It fills the local and target columns of an
     * existing cloud-only row (cloud_file_id = fileId, local_file_id NULL) and sets status INIT.
     * It returns the number of rows changed, which is 0 when no such row exists or the row already
     * has a local id.
     */
    public long insertLocalAndTargetFileInfo(String fileId, SyncLocalFileInfo fileInfo,
                                             SyncTargetInfo targetInfo, String targetRevision) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", fileId);
        values.put("local_parent_id", fileInfo.getParentId());
        values.put("local_file_path", fileInfo.getPath());
        values.put("local_file_name", fileInfo.getName());
        values.put("local_file_size", fileInfo.getSize());
        values.put("local_modify_time", fileInfo.getModifyTime());
        values.put("group_id", generateGroupId(fileInfo.getModifyTime()));
        values.put("local_sha1", fileInfo.getSha1());
        // INIT, not SYNCING as in insertLocalFileInfo, marks a row whose target has just been set
        // from outside.
        values.put("local_status", LocalStatus.INIT.toString());

        values.put("target_sync_parent_id", targetInfo.getTargetSyncParentId());
        values.put("target_sync_sha1", targetInfo.getTargetSyncSha1());
        values.put("target_sync_file_name", targetInfo.getTargetSyncName());
        values.put("target_revision", targetRevision);
        return mWritableDatabase.update("sync_file_info", values,
                "cloud_file_id=? and local_file_id" + " is NULL",
                new String[]{fileId});
    }

    /**
     * Plain insert of a local-only row in SYNCING status. No existence check is made, so calling
     * it twice for the same file adds a second row unless a table constraint rejects it, in which
     * case -1 is returned.
     */
    public long insertLocalFileInfo(String fileId, SyncLocalFileInfo fileInfo) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", fileId);
        values.put("local_parent_id", fileInfo.getParentId());
        values.put("local_file_path", fileInfo.getPath());
        values.put("local_file_name", fileInfo.getName());
        values.put("local_file_size", fileInfo.getSize());
        values.put("local_modify_time", fileInfo.getModifyTime());
        values.put("group_id", generateGroupId(fileInfo.getModifyTime()));
        values.put("local_sha1", fileInfo.getSha1());
        values.put("local_status", LocalStatus.SYNCING.toString());
        return mWritableDatabase.insert("sync_file_info", null, values);
    }

    /**
     * Inserts a folder seen only locally (just_in_local 1). If some row already has the same
     * stored path, it logs and returns true without writing. That path check matches any row,
     * including files and rows marked DELETE.
     */
    public boolean insertLocalFolderInfo(FolderInfo folderInfo) {
        checkDatabaseAvailableState();
        String id = queryIdBySpecifiedPath(folderInfo.getFilePath());
        if (!TextUtils.isEmpty(id)) {
            CKLogger.d(TAG,
                    "locally folder has already in " + "database , folder = " + folderInfo);
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("just_in_local", 1);
        values.put("local_file_id", folderInfo.getFileId());
        values.put("local_file_name", folderInfo.getFileName());
        values.put("local_parent_id", folderInfo.getParentId());
        values.put("local_file_path", folderInfo.getFilePath());
        values.put("local_type", folderInfo.getFolderType());
        values.put("local_modify_time", folderInfo.getModifiedTime());
        values.put("local_status", folderInfo.getFolderStatus());
        // Same parse as in insertCloudLocalFolderInfo: a non-numeric modified time throws before
        // anything is written.
        values.put("group_id", generateGroupId(Long.parseLong(folderInfo.getModifiedTime())));
        values.put("target_sync_parent_id", folderInfo.getParentId());
        values.put("target_sync_file_name", folderInfo.getFileName());
        return mWritableDatabase.insertWithOnConflict("sync_file_info", null, values,
                SQLiteDatabase.CONFLICT_REPLACE) > 0;
    }

    /**
     * Writes local data for fileId, sets status INIT, points the target at the local parent and
     * name, and clears task_id. If any row has orgFileId as its cloud id or local id, every such
     * row is updated, which also re-keys it to fileId. Otherwise a new row is inserted. Returns
     * true when a row was touched or created.
     */
    public boolean insertOrUpdateLocallyFileInfo(String fileId, String orgFileId,
                                                 SyncLocalFileInfo fileInfo, boolean clearCloudFileInfo) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", fileId);
        values.put("local_parent_id", fileInfo.getParentId());
        values.put("local_file_path", fileInfo.getPath());
        values.put("local_file_name", fileInfo.getName());
        values.put("local_type", fileInfo.getType());
        values.put("local_file_size", fileInfo.getSize());
        values.put("local_modify_time", fileInfo.getModifyTime());
        values.put("group_id", generateGroupId(fileInfo.getModifyTime()));
        values.put("local_sha1", fileInfo.getSha1());
        values.put("local_status", LocalStatus.INIT.toString());

        values.put("target_sync_parent_id", fileInfo.getParentId());
        values.put("target_sync_file_name", fileInfo.getName());
        values.putNull("task_id");

        // With clearCloudFileInfo, the cloud columns and target SHA-1 are nulled and cloud times
        // set to 0. The row becomes local-only: queryCloudFileInfo returns null for it and
        // queryLocalDirtyFileTotalInfo can pick it up through its cloud_file_id IS NULL branch.
        if (clearCloudFileInfo) {
            values.putNull("cloud_file_id");
            values.putNull("cloud_file_name");
            values.putNull("cloud_file_size");
            values.putNull("cloud_parent_id");
            values.putNull("cloud_revision");
            values.putNull("cloud_sha1");
            values.putNull("cloud_type");
            values.putNull("cloud_label");
            values.put("cloud_create_time", 0);
            values.put("cloud_modify_time", 0);
            values.put("cloud_local_create_time", 0);
            values.put("cloud_local_modify_time", 0);
            values.putNull("cloud_status");
            values.putNull("cloud_privacy_status");
            values.putNull("target_sync_sha1");
        }

        // The check runs on orgFileId, not fileId, so a rename of the id finds the old row.
        // Example: orgFileId "a1", fileId "a2" updates the row keyed "a1", and afterwards it
        // answers to "a2".
        boolean needUpdateCloudFileInfo = shouldUpdateCloudFileInfo(orgFileId);
        long newRowId;
        if (needUpdateCloudFileInfo) {
            newRowId = mWritableDatabase.updateWithOnConflict("sync_file_info", values,
                    "cloud_file_id=? or local_file_id=?", new String[]{orgFileId, orgFileId},
                    SQLiteDatabase.CONFLICT_REPLACE);

        } else {
            // No row matched orgFileId, so a new row is inserted. An insert failure returns -1,
            // and the method then returns false.
            newRowId = mWritableDatabase.insertWithOnConflict("sync_file_info", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        return newRowId > 0;
    }

    /**
     * Cloud-side counterpart of insertOrUpdateLocallyFileInfo. It writes cloud data, stores the
     * cloud entry's spec path as local_file_path, sets the target to the cloud parent and name,
     * and clears task_id. Rows are matched by localFileId against both id columns, and a new row
     * is inserted when none match.
     */
    public boolean insertOrUpdateNewCloudFileInfoByLocalFileId(String localFileId,
                                                               SyncCloudFileInfo cloudFileInfo, boolean clearLocalFileInfo) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("cloud_file_id", cloudFileInfo.id);
        values.put("cloud_file_name", cloudFileInfo.name);
        values.put("cloud_file_size", cloudFileInfo.size);
        values.put("cloud_parent_id", cloudFileInfo.parentId);
        values.put("cloud_revision", cloudFileInfo.revision);
        values.put("cloud_sha1", cloudFileInfo.sha1);
        values.put("cloud_type", CloudFileType.transferToLocalTypeIfNeeded(cloudFileInfo.name,
                cloudFileInfo.type));
        values.put("cloud_label", cloudFileInfo.label);
        values.put("cloud_create_time", cloudFileInfo.createTime);
        values.put("cloud_modify_time", cloudFileInfo.modifyTime);
        values.put("cloud_local_create_time", cloudFileInfo.localCreateTime);
        values.put("cloud_local_modify_time", cloudFileInfo.localModifyTime);
        values.put("cloud_status", cloudFileInfo.status);
        values.put("cloud_privacy_status", cloudFileInfo.privacyStatus);
        // local_file_path is not among the columns cleared below, so even a row turned cloud-only
        // keeps a path, and path lookups such as queryTotalInfoBySpecifiedPath still find it.
        values.put("local_file_path", cloudFileInfo.getSpecPath());

        values.put("target_sync_parent_id", cloudFileInfo.parentId);
        values.put("target_sync_file_name", cloudFileInfo.name);
        values.putNull("task_id");

        // Clearing nulls the local columns, target SHA-1 and group id, zeroes size, time and
        // version, and sets target_revision to "0". The row ends up with a cloud id and no local
        // id, the shape that firstDownloadFile and updateLocalFileIdByCloudFileId look for.
        if (clearLocalFileInfo) {
            values.putNull("local_file_id");
            values.putNull("local_parent_id");
            values.putNull("local_file_name");
            values.putNull("local_type");
            values.put("local_file_size", 0);
            values.put("local_modify_time", 0);
            values.putNull("local_sha1");
            values.putNull("local_status");
            values.put("local_version", 0);
            values.putNull("target_sync_sha1");
            values.put("target_revision", "0");
            values.putNull("group_id");
        }
        boolean needUpdateCloudFileInfo = shouldUpdateCloudFileInfo(localFileId);
        long newRowId;
        if (needUpdateCloudFileInfo) {
            newRowId = mWritableDatabase.updateWithOnConflict("sync_file_info", values,
                    "cloud_file_id=? or local_file_id=?", new String[]{localFileId, localFileId},
                    SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            newRowId = mWritableDatabase.insertWithOnConflict("sync_file_info", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        return newRowId > 0;
    }


    /**
     * Looks up the stored path by local_file_id (whatever the parameter is called) and converts it
     * to a real path. The while loop returns on its first pass, so only the first matching row
     * counts; null when nothing matches.
     */
    public String queryAbsPathByFileId(String parentId) {
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT local_file_path FROM sync_file_info WHERE" + " local_file_id = ?",
                new String[]{parentId});
        try {
            while (cursor != null && cursor.moveToFirst()) {
                int localFilePathIndex = cursor.getColumnIndex("local_file_path");
                int[] indexes = new int[]{localFilePathIndex};
                checkIndexesValid(indexes, "queryAbsPathByFileId");
                String filePath = cursor.getString(localFilePathIndex);
                return SyncFileUtils.convertSpecifiedPathToRealPath(mContext, filePath,
                        mContainerId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Collects the ids of non-folder children under id on either side. It prefers the local id and
     * falls back to the cloud id for cloud-only rows. The type test passes when either side has a
     * non-null type other than folder: local_type NULL with cloud_type "file" passes, and both
     * NULL does not.
     */
    public List<String> queryAllFileIdsByParentId(String id) {
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT * FROM sync_file_info WHERE" + " (local_parent_id =? OR cloud_parent_id =? ) AND" + "" + " (local_type !=? OR cloud_type !=? )",
                new String[]{id, id, FOLDER_TYPE, FOLDER_TYPE});
        ArrayList<String> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int localIdIndex = cursor.getColumnIndexOrThrow("local_file_id");
                int cloudIdIndex = cursor.getColumnIndexOrThrow("cloud_file_id");
                int[] indexes = new int[]{localIdIndex, cloudIdIndex};
                checkIndexesValid(indexes, "queryAllLocalFileIdsByParentId");
                String localId = cursor.getString(localIdIndex);
                if (!TextUtils.isEmpty(localId)) {
                    ids.add(localId);
                } else {
                    ids.add(cursor.getString(cloudIdIndex));
                }
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return ids;
    }

    /**
     * Returns every non-folder row's stored path, not converted to a real path, mapped to
     * local_modify_time as a string. It includes rows marked DELETE and, through the IS NULL
     * branch, rows with no local type. Duplicate paths keep the value of the last row read.
     */
    public Map<String, String> queryAllFilesAbsPathFromDatabase() {
        int retryCount = 0;
        Map<String, String> files = new HashMap<>();
        boolean hasError = true;
        while (hasError && retryCount <= MAX_RETRY_COUNT) {
            // beginTransaction sits outside the try, so the finally block's endTransaction always
            // closes a transaction that was actually begun.
            mWritableDatabase.beginTransaction();
            try {
                Cursor cursor = mWritableDatabase.rawQuery(
                        "SELECT local_file_path,local_modify_time FROM sync_file_info WHERE " + "local_type != ?" + " OR local_type IS NULL",
                        new String[]{SyncFileFoldersDatabase.FOLDER_TYPE});
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            int localPathIndex = cursor.getColumnIndex("local_file_path");
                            int localModifyTimeIndex = cursor.getColumnIndex("local_modify_time");
                            // Columns missing from the cursor are skipped silently here, unlike
                            // the methods that call checkIndexesValid.
                            if (localPathIndex >= 0 && localModifyTimeIndex >= 0) {
                                files.put(cursor.getString(localPathIndex),
                                        cursor.getString(localModifyTimeIndex));
                            }
                        }
                        while (cursor.moveToNext());
                    }
                    // Success is marked only after the whole cursor has been read. An exception
                    // mid-read skips these lines, and the catch block then starts the next
                    // attempt.
                    mWritableDatabase.setTransactionSuccessful();
                    hasError = false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                retryCount++;
                String error = String.valueOf(e);
                CKLogger.e(TAG, "query db error = " + error + " ,and retry = " + retryCount);
                // Partial results from the failed attempt are discarded, so a retry never mixes
                // rows from two reads. After the last failure the empty map is what the caller
                // gets.
                files.clear();
            } finally {
                mWritableDatabase.endTransaction();
            }
        }
        return files;
    }


    /**
     * Folder version of queryAllFileIdsByParentId: a row counts as a folder when either its local
     * or its cloud type is folder. The local id is preferred, with the cloud id for rows that have
     * no local side.
     */
    public List<String> queryAllFolderIdsByParentId(String id) {
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT * FROM sync_file_info WHERE" + " (local_parent_id =? OR cloud_parent_id =? ) AND (local_type =? OR cloud_type =? )",
                new String[]{id, id, FOLDER_TYPE, FOLDER_TYPE});
        ArrayList<String> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int localIdIndex = cursor.getColumnIndexOrThrow("local_file_id");
                int cloudIdIndex = cursor.getColumnIndexOrThrow("cloud_file_id");
                int[] indexes = new int[]{localIdIndex, cloudIdIndex};
                checkIndexesValid(indexes, "queryAllFolderIdsByParentId");
                String localId = cursor.getString(localIdIndex);
                if (!TextUtils.isEmpty(localId)) {
                    ids.add(localId);
                } else {
                    ids.add(cursor.getString(cloudIdIndex));
                }
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return ids;
    }

    /**
     * Collects the stored paths of local folders with the same four-attempt, clear-on-failure
     * transaction loop as queryAllFilesAbsPathFromDatabase. Paths are not converted, and rows
     * marked DELETE are included.
     */
    public Set<String> queryAllFoldersAbsPathFromDatabase() {
        int retryCount = 0;
        Set<String> folders = new HashSet<>();
        boolean hasError = true;
        while (hasError && retryCount <= MAX_RETRY_COUNT) {
            mWritableDatabase.beginTransaction();
            try {
                Cursor cursor = mWritableDatabase.rawQuery(
                        "SELECT local_file_path FROM sync_file_info WHERE " + "local_type = ?",
                        new String[]{SyncFileFoldersDatabase.FOLDER_TYPE});
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            int localPathIndex = cursor.getColumnIndex("local_file_path");
                            if (localPathIndex >= 0) {
                                folders.add(cursor.getString(localPathIndex));
                            }
                        }
                        while (cursor.moveToNext());
                    }
                    mWritableDatabase.setTransactionSuccessful();
                    hasError = false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                retryCount++;
                String error = String.valueOf(e);
                CKLogger.e(TAG, "query db error = " + error + " ,and retry = " + retryCount);
                folders.clear();
            } finally {
                mWritableDatabase.endTransaction();
            }
        }
        return folders;
    }

    /**
     * Local ids of non-folder children of a local parent, leaving out rows marked DELETE. Rows
     * with NULL local_type or NULL local_status fail the != tests and are left out too.
     */
    public List<String> queryAllLocalFileIdsByParentId(String id) {
        Cursor cursor = mWritableDatabase.rawQuery("SELECT local_file_id FROM sync_file_info " + "" + "where " + "local_file_id IS NOT NULL AND local_parent_id =? AND local_type" + " !=?" + " AND local_status !=?",
                new String[]{id, FOLDER_TYPE, LocalStatus.DELETE.toString()});
        ArrayList<String> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int[] indexes = new int[]{localIdIndex};
                checkIndexesValid(indexes, "queryAllLocalFileIdsByParentId");
                ids.add(cursor.getString(localIdIndex));
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return ids;
    }

    /**
     * Same as queryAllLocalFileIdsByParentId but without the status filter, so rows marked DELETE
     * are returned as well.
     */
    public List<String> queryAllLocalFileIdsByParentIdForOutsidePath(String id) {
        Cursor cursor = mWritableDatabase.rawQuery("SELECT local_file_id FROM sync_file_info " + "" + "where " + "local_file_id IS NOT NULL AND local_parent_id =?" + " AND local_type !=?",
                new String[]{id, FOLDER_TYPE});
        ArrayList<String> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int[] indexes = new int[]{localIdIndex};
                checkIndexesValid(indexes, "queryAllLocalFileIdsByParentId");
                ids.add(cursor.getString(localIdIndex));
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return ids;
    }

    /**
     * Maps the real path of each local non-folder row not marked DELETE to its modify time as a
     * long. Unlike queryAllFilesAbsPathFromDatabase, it converts paths and drops rows with a NULL
     * local_type.
     */
    public Map<String, Long> queryAllLocalFilesAbsPath() {
        Map<String, Long> files = new HashMap<>();
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT local_file_path, local_modify_time FROM sync_file_info WHERE local_type != ? AND local_status !=?",
                new String[]{SyncFileFoldersDatabase.FOLDER_TYPE,
                        LocalStatus.DELETE.toString()});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int localPathIndex = cursor.getColumnIndex("local_file_path");
                    int localModifyTimeIndex = cursor.getColumnIndex("local_modify_time");
                    int[] indexes = new int[]{localPathIndex, localModifyTimeIndex};
                    checkIndexesValid(indexes, "queryAllLocalFilesAbsPath");
                    String filePath = cursor.getString(localPathIndex);
                    files.put(SyncFileUtils.convertSpecifiedPathToRealPath(mContext, filePath,
                            mContainerId), cursor.getLong(localModifyTimeIndex));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * Local ids of the child folders of a local parent, leaving out folders marked DELETE or with
     * a NULL status.
     */
    public List<String> queryAllLocalFolderIdsByParentId(String id) {
        Cursor cursor = mWritableDatabase.rawQuery("SELECT local_file_id FROM sync_file_info " + "" + "where " + "local_file_id IS NOT NULL AND local_parent_id =? AND local_type =? AND local_status" + " !=?",
                new String[]{id, FOLDER_TYPE, LocalStatus.DELETE.toString()});
        ArrayList<String> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int[] indexes = new int[]{localIdIndex};
                checkIndexesValid(indexes, "queryAllLocalFileIdsByParentId");
                ids.add(cursor.getString(localIdIndex));
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return ids;
    }

    /**
     * Child folder ids of a local parent, including those marked DELETE.
     */
    public List<String> queryAllLocalFolderIdsByParentIdForOutsidePath(String id) {
        Cursor cursor = mWritableDatabase.rawQuery("SELECT local_file_id FROM sync_file_info " + "where" + " local_file_id IS NOT NULL AND local_parent_id =? AND local_type =?",
                new String[]{id, FOLDER_TYPE});
        ArrayList<String> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int[] indexes = new int[]{localIdIndex};
                checkIndexesValid(indexes, "queryAllLocalFileIdsByParentId");
                ids.add(cursor.getString(localIdIndex));
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return ids;
    }

    /**
     * Real paths of local folders not marked DELETE, converted through
     * SyncFileUtils.convertSpecifiedPathToRealPath. A set is used, so two rows that convert to the
     * same path count once.
     */
    public Set<String> queryAllLocalFoldersAbsPath() {
        Set<String> folders = new HashSet<>();
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT local_file_path FROM sync_file_info WHERE local_type = ? AND local_status" + " !=?",
                new String[]{SyncFileFoldersDatabase.FOLDER_TYPE,
                        LocalStatus.DELETE.toString()});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int localPathIndex = cursor.getColumnIndex("local_file_path");
                    int[] indexes = new int[]{localPathIndex};
                    checkIndexesValid(indexes, "queryAllLocalFoldersAbsPath");
                    String filePath = cursor.getString(localPathIndex);
                    folders.add(SyncFileUtils.convertSpecifiedPathToRealPath(mContext, filePath,
                            mContainerId));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folders;
    }

    /**
     * Stored paths of non-folder rows linked on both sides whose cloud, local and target SHA-1 all
     * match. A NULL hash anywhere makes the equality unknown, so such rows are excluded.
     */
    public List<String> queryAllSyncedFiles() {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = mWritableDatabase.rawQuery(
                " SELECT local_file_path FROM sync_file_info " + "WHERE cloud_file_id IS NOT " + "NULL " + " AND local_file_id " + "IS NOT NULL AND local_type !=? AND cloud_type !=? AND cloud_sha1=local_sha1 AND cloud_sha1=target_sync_sha1",
                new String[]{FOLDER_TYPE, FOLDER_TYPE});
        try {
            while (cursor.moveToNext()) {
                int filePathIndex = cursor.getColumnIndex("local_file_path");
                int[] indexes = new int[]{filePathIndex};
                checkIndexesValid(indexes, "queryAllSyncedFiles");
                String path = cursor.getString(filePathIndex);
                paths.add(path);
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    /**
     * Ids of child folders, found by either side's parent, that have a cloud id and are not marked
     * DELETE. Each of these rows must carry the same local and cloud id. The first row that
     * differs throws IllegalStateException, and the ids gathered so far are lost.
     */
    public List<String> queryAllSyncedFolderIdsByParentId(String id) {
        checkDatabaseAvailableState();
        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT *  FROM sync_file_info WHERE (local_parent_id = ? OR cloud_parent_id =? ) " + "" + "AND local_type =? AND cloud_file_id" + " IS NOT NULL AND local_status !=?",
                new String[]{id, id, SyncFileFoldersDatabase.FOLDER_TYPE,
                        LocalStatus.DELETE.toString()});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int localIdIndex = cursor.getColumnIndex("local_file_id");
                    int cloudIdIndex = cursor.getColumnIndex("cloud_file_id");
                    int[] indexes = new int[]{localIdIndex, cloudIdIndex};
                    checkIndexesValid(indexes, "queryAllSyncedFolderIdsByParentId");
                    String localId = cursor.getString(localIdIndex);
                    String cloudId = cursor.getString(cloudIdIndex);
                    if (!localId.equals(cloudId)) {
                        throw new IllegalStateException(
                                "local id must " + "equals cloud id !cloud id = " + cloudId + " , local id = " + localId);
                    }
                    result.add(localId);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Every row under fileId as local or cloud parent, files and folders alike, with no status
     * filtering. Each row is turned into a SyncTotalFileInfo.
     */
    public List<SyncTotalFileInfo> queryAllTotalFileFolderByParentId(
            String fileId) {
        ArrayList<SyncTotalFileInfo> result = new ArrayList<>();
        String sql =
                "SELECT * FROM sync_file_info WHERE " + "local_parent_id =?" + " OR cloud_parent_id =?;";
        Cursor cursor = mWritableDatabase.rawQuery(sql, new String[]{fileId, fileId});
        try {
            while (cursor.moveToNext()) {
                SyncTotalFileInfo syncTotalFileInfo = queryTotalFileInfo(cursor);
                result.add(syncTotalFileInfo);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Like queryAllTotalFileFolderByParentId but limited to rows where either side's type is
     * folder.
     */
    public List<SyncTotalFileInfo> queryAllTotalFolderByParentId(String fileId) {
        ArrayList<SyncTotalFileInfo> result = new ArrayList<>();
        String sql =
                "SELECT * FROM sync_file_info WHERE " + "(local_parent_id =? " + "OR " + "cloud_parent_id =?)" + " AND (local_type =? " + "OR " + "cloud_type" + " =? " + ")";
        Cursor cursor =
                mWritableDatabase.rawQuery(sql, new String[]{fileId, fileId, FOLDER_TYPE, FOLDER_TYPE});
        try {
            while (cursor.moveToNext()) {
                SyncTotalFileInfo syncTotalFileInfo = queryTotalFileInfo(cursor);
                result.add(syncTotalFileInfo);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Local folders under a local parent that have no cloud id and are not marked DELETE, returned
     * as id, parent id and name triples.
     */
    public List<SyncLocalFolderInfo> queryAllUnSyncedFolderIdsByParentId(String id) {
        checkDatabaseAvailableState();
        ArrayList<SyncLocalFolderInfo> result = new ArrayList<>();
        String sql =
                "SELECT *  FROM sync_file_info WHERE local_parent_id = ? AND local_type =? AND " + "cloud_file_id IS NULL AND local_status !=?";
        Cursor cursor = mWritableDatabase.rawQuery(sql,
                new String[]{id, SyncFileFoldersDatabase.FOLDER_TYPE, LocalStatus.DELETE.toString()});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int localIdIndex = cursor.getColumnIndex("local_file_id");
                    int localParentIdIndex = cursor.getColumnIndex("local_parent_id");
                    int localNameIndex = cursor.getColumnIndex("local_file_name");
                    int[] indexes = new int[]{localIdIndex, localParentIdIndex, localNameIndex};
                    checkIndexesValid(indexes, "queryAllUnSyncedFolderIdsByParentId");
                    SyncLocalFolderInfo syncLocalFolderInfo = new SyncLocalFolderInfo(
                            cursor.getString(localIdIndex), cursor.getString(localParentIdIndex),
                            cursor.getString(localNameIndex));
                    result.add(syncLocalFolderInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Up to limit non-folder rows that have a cloud id and either no local side yet, or a cloud
     * SHA-1 that left the target while the local SHA-1 still equals it. Example: target A, local
     * A, cloud B is picked; target A, local C, cloud B is not. limit is an int, so concatenating
     * it adds only digits, and SQLite treats a negative LIMIT as no limit.
     */
    public List<SyncTotalFileInfo> queryCloudDirtyFileTotalInfo(int limit) {
        checkDatabaseAvailableState();
        ArrayList<SyncTotalFileInfo> result = new ArrayList<>();
        String sql =
                ("SELECT * FROM sync_file_info WHERE " + "" + "(local_file_id " + "IS NULL OR " + "(cloud_sha1!=local_sha1 AND local_sha1=target_sync_sha1)) AND cloud_file_id " + "IS NOT NULL AND cloud_type !=? LIMIT " + limit);
        Cursor cursor = mWritableDatabase.rawQuery(sql, new String[]{SyncFileFoldersDatabase.FOLDER_TYPE});
        try {
            while (cursor.moveToNext()) {
                SyncTotalFileInfo syncTotalFileInfo = queryTotalFileInfo(cursor);

                result.add(syncTotalFileInfo);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Builds a slash-separated path from cloud names by following cloud_parent_id up to the id
     * "0", putting "/" + name in front at each step. Example: row c3 named b.txt with parent c2,
     * and c2 named a with parent 0, give "/a/b.txt". If a step finds no row, the path built so far
     * is returned, so a missing c2 yields "/b.txt". An input of "0" yields "".
     */
    public String queryCloudSpecifiedPathByCloudFileId(String fileId) {
        checkDatabaseAvailableState();
        String absPath = "";
        String parentId = "";
        if (fileId.equals("0")) {
            return absPath;
        }
        while (!fileId.equals("0")) {
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM sync_file_info WHERE cloud_file_id =?";
                cursor = mWritableDatabase.rawQuery(sql, new String[]{fileId});
                if (cursor.moveToFirst()) {
                    int cloudNameIndex = cursor.getColumnIndex("cloud_file_name");
                    int cloudParentIdIndex = cursor.getColumnIndex("cloud_parent_id");
                    int[] indexes = new int[]{cloudNameIndex, cloudParentIdIndex};
                    checkIndexesValid(indexes, "queryFilePathByCloudFileId");
                    String cloudName = cursor.getString(cloudNameIndex);
                    parentId = cursor.getString(cloudParentIdIndex);
                    absPath = File.separator + cloudName + absPath;
                    fileId = parentId;
                } else {
                    return absPath;
                }
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }
        return absPath;
    }

    /**
     * Up to limit rows marked DELETE locally whose cloud_status is still normal, with both ids
     * present: items removed locally whose cloud copies are still there.
     */
    public List<SyncTotalFileInfo> queryDeleteTotalInfo(int limit) {
        checkDatabaseAvailableState();
        ArrayList<SyncTotalFileInfo> result = new ArrayList<>();
        String sql =
                ("SELECT * FROM sync_file_info WHERE " + "" + "local_status " + "=? AND cloud_status =? AND cloud_file_id IS NOT NULL AND local_file_id" + " IS NOT NULL LIMIT " + limit);
        Cursor cursor = mWritableDatabase.rawQuery(sql,
                new String[]{LocalStatus.DELETE.toString(), "normal",});
        try {
            while (cursor.moveToNext()) {
                SyncTotalFileInfo syncTotalFileInfo = queryTotalFileInfo(cursor);
                result.add(syncTotalFileInfo);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Local id of the folder stored at absPath, unless that folder is marked DELETE. The first
     * match wins, and null is returned when there is none.
     */
    public String queryFileParentIdByParentAbsPath(String absPath) {
        Cursor cursor =
                mWritableDatabase.rawQuery("SELECT local_file_id FROM sync_file_info WHERE" + "" + " local_file_path = ? AND" + " local_type =? AND local_status !=?",
                        new String[]{absPath, FOLDER_TYPE, LocalStatus.DELETE.toString()});
        try {
            while (cursor != null && cursor.moveToFirst()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int[] indexes = new int[]{localIdIndex};
                checkIndexesValid(indexes, "queryFileParentIdByParentAbsPath");
                return cursor.getString(localIdIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Local id of the first row at this stored path, of any type or status. insertLocalFolderInfo
     * uses it to detect an existing row before inserting.
     */
    public String queryIdBySpecifiedPath(String folderPath) {
        checkDatabaseAvailableState();
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT local_file_id FROM sync_file_info WHERE local_file_path = ?",
                new String[]{folderPath});
        try {
            while (cursor != null && cursor.moveToFirst()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int[] indexes = new int[]{localIdIndex};
                checkIndexesValid(indexes, "queryIdBySpecifiedPath");
                return cursor.getString(localIdIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Local-side counterpart of queryCloudDirtyFileTotalInfo. It picks up to limit non-folder rows
     * with a local id whose parent does not match LOCAL%, and either no cloud side or a local
     * SHA-1 that left the target while the cloud SHA-1 still equals it. Example: target A, cloud
     * A, local C is picked. Rows with a NULL local_type are excluded by the != test.
     */
    public List<SyncTotalFileInfo> queryLocalDirtyFileTotalInfo(int limit) {
        checkDatabaseAvailableState();
        ArrayList<SyncTotalFileInfo> result = new ArrayList<>();
        String sql =
                ("SELECT * FROM sync_file_info WHERE " + "(cloud_file_id " + "IS NULL OR (local_sha1!=target_sync_sha1 AND target_sync_sha1=cloud_sha1)) AND " + "local_file_id IS NOT NULL AND local_parent_id NOT LIKE 'LOCAL%' AND local_type !=?" + " " + "LIMIT " + limit);
        Cursor cursor = mWritableDatabase.rawQuery(sql, new String[]{FOLDER_TYPE});
        try {
            while (cursor.moveToNext()) {
                SyncTotalFileInfo syncTotalFileInfo = queryTotalFileInfo(cursor);
                result.add(syncTotalFileInfo);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Same query as queryIdBySpecifiedPath without the closed-state check: the first row at this
     * stored path, of any type or status.
     */
    public String queryLocalFileIdByAbsPathInnerForOutside(String path) {
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT local_file_id FROM sync_file_info WHERE local_file_path = " + "?",
                new String[]{path});
        try {
            while (cursor != null && cursor.moveToFirst()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int[] indexes = new int[]{localIdIndex};
                checkIndexesValid(indexes, "queryLocalFileIdByAbsPathInner");
                return cursor.getString(localIdIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Local id of a folder at this stored path, unless it is marked DELETE. This is the same query
     * as queryFileParentIdByParentAbsPath, plus the closed-state check.
     */
    public String queryLocalFolderIdBySpecifiedPath(String folderPath) {
        checkDatabaseAvailableState();
        Cursor cursor =
                mWritableDatabase.rawQuery("SELECT local_file_id FROM sync_file_info WHERE" + " local_file_path = ? AND local_type = ? AND local_status !=?",
                        new String[]{folderPath, FOLDER_TYPE, LocalStatus.DELETE.toString()});
        try {
            while (cursor != null && cursor.moveToFirst()) {
                int localIdIndex = cursor.getColumnIndex("local_file_id");
                int[] indexes = new int[]{localIdIndex};
                checkIndexesValid(indexes, "queryFolderFileIdByAbsPath");
                return cursor.getString(localIdIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Up to limit folders with no cloud id whose local parent is 0 or does not match LOCAL%. A row
     * with a NULL local_parent_id passes neither branch.
     */
    public List<SyncTotalFileInfo> queryLocalUnSyncFolderTotalInfo(int limit) {
        checkDatabaseAvailableState();
        ArrayList<SyncTotalFileInfo> result = new ArrayList<>();
        String sql =
                ("SELECT * FROM sync_file_info WHERE " + "(" + "(" + "local_parent_id =0 AND cloud_file_id IS NULL" + ") " + "" + "OR" + "" + " (local_parent_id " + "NOT LIKE" + " 'LOCAL%' AND cloud_file_id IS NULL)) AND " + "local_type =? LIMIT " + limit);
        Cursor cursor = mWritableDatabase.rawQuery(sql, new String[]{FOLDER_TYPE});
        try {
            while (cursor.moveToNext()) {
                SyncTotalFileInfo syncTotalFileInfo = queryTotalFileInfo(cursor);

                result.add(syncTotalFileInfo);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return result;
    }


    /**
     * First row holding this task id, or null. Rows lose their task id in
     * updateCloudFileInfoByTaskId, in the three-argument updateLocalFileInfoByTaskId and in the
     * insert-or-update methods, after which they are no longer found here.
     */
    public SyncTotalFileInfo querySyncTotalInfoByTaskId(String taskId) {
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT * FROM sync_file_info WHERE task_id =?", new String[]{taskId});
        try {
            if (cursor.moveToNext()) {
                return queryTotalFileInfo(cursor);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * First row whose cloud id or local id is fileId, or null. When both a local-only and a
     * cloud-only row carry that id, only one of them is returned.
     */
    public SyncTotalFileInfo queryTotalFileInfoByFileId(String fileId) {
        checkDatabaseAvailableState();
        String sql = "SELECT * FROM sync_file_info WHERE cloud_file_id=? OR local_file_id=?;";
        Cursor cursor = mWritableDatabase.rawQuery(sql, new String[]{fileId, fileId});
        try {
            if (cursor.moveToFirst()) {
                return queryTotalFileInfo(cursor);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Lists children under fileId on either side. Rows whose cloud_privacy_status is PRIVACY, and
     * rows whose cloud_status is deleted or purged, are hidden. NULL is allowed explicitly in both
     * columns so that local-only rows stay visible. sort goes into ORDER BY only when
     * isSortableColumn accepts it; otherwise there is no ORDER BY, and SQLite does not promise any
     * row order.
     */
    public List<SyncTotalFileInfo> queryTotalFileInfoByParentId(String fileId, String sort,
                                                                boolean ascending) {
        checkDatabaseAvailableState();
        String string;
        if (!TextUtils.isEmpty(sort) && isSortableColumn(sort)) {
            string =
                    "select * from sync_file_info where (cloud_parent_id=? or local_parent_id=?) " + "and (cloud_privacy_status is NULL " + " or cloud_privacy_status != ?) and " + "(cloud_status is NULL " + " or cloud_status not in ('deleted','purged')) order by " + sort + (ascending ? " asc;" : " desc;");
        } else {
            string = "select * from sync_file_info where (cloud_parent_id=? or local_parent_id=?)"
                    + " and (cloud_privacy_status is NULL  or cloud_privacy_status != ?)" + " and " + "(cloud_status is NULL  or cloud_status not in ('deleted','purged'));";
        }
        Cursor cursor = mWritableDatabase.rawQuery(string, new String[]{fileId, fileId, "PRIVACY"});
        ArrayList<SyncTotalFileInfo> totalInfos = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                SyncTotalFileInfo syncTotalFileInfo = queryTotalFileInfo(cursor);
                totalInfos.add(syncTotalFileInfo);
            }
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return totalInfos;
    }

    /**
     * Despite the parameter and method names, this matches cloud_file_id and returns the row for
     * that cloud id, or null.
     */
    public SyncTotalFileInfo queryTotalInfoByParentId(String cloudId) {
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT * FROM sync_file_info WHERE cloud_file_id = ?", new String[]{cloudId});
        try {
            while (cursor != null && cursor.moveToFirst()) {
                return queryTotalFileInfo(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * First row with this local parent and local name, or null. Cloud-only rows have no local
     * parent, so they never match.
     */
    public SyncTotalFileInfo queryTotalInfoByParentIdAndName(String parentId, String name) {
        Cursor cursor = mWritableDatabase.rawQuery(
                "SELECT * FROM sync_file_info WHERE local_parent_id = ? AND " + "local_file_name =?",
                new String[]{parentId, name});
        try {
            while (cursor != null && cursor.moveToFirst()) {
                return queryTotalFileInfo(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * First row with this stored local_file_path, or null. The path must be in the stored form,
     * not the real path returned by the conversion methods.
     */
    public SyncTotalFileInfo queryTotalInfoBySpecifiedPath(String path) {
        Cursor cursor = mWritableDatabase.rawQuery("SELECT * FROM sync_file_info WHERE " + "local_file_path = ?",
                new String[]{path});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return queryTotalFileInfo(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Marks the current transaction for commit when endTransaction is called. Without this call
     * every change made since beginTransaction is rolled back.
     */
    public void setTransactionSuccessful() {
        mWritableDatabase.setTransactionSuccessful();
    }

    /**
     * Overwrites the cloud columns of every row whose cloud id or local id is fileId, leaving
     * local and target columns alone. A new cloud SHA-1 with local still equal to target makes the
     * row show up in queryCloudDirtyFileTotalInfo.
     */
    public boolean updateCloudFileInfoByFileId(String fileId, SyncCloudFileInfo cloudFileInfo) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();

        values.put("cloud_file_id", cloudFileInfo.id);
        values.put("cloud_file_name", cloudFileInfo.name);
        values.put("cloud_file_size", cloudFileInfo.size);
        values.put("cloud_parent_id", cloudFileInfo.parentId);
        values.put("cloud_revision", cloudFileInfo.revision);
        values.put("cloud_sha1", cloudFileInfo.sha1);
        values.put("cloud_type",
                CloudFileType.transferToLocalTypeIfNeeded(cloudFileInfo.name,
                        cloudFileInfo.type));
        values.put("cloud_label", cloudFileInfo.label);
        values.put("cloud_create_time", cloudFileInfo.createTime);
        values.put("cloud_modify_time", cloudFileInfo.modifyTime);
        values.put("cloud_local_create_time", cloudFileInfo.localCreateTime);
        values.put("cloud_local_modify_time", cloudFileInfo.localModifyTime);
        values.put("cloud_status", cloudFileInfo.status);
        values.put("cloud_privacy_status", cloudFileInfo.privacyStatus);

        // updateWithOnConflict returns a count of changed rows despite the variable name, so true
        // means at least one row matched.
        long newRowId = mWritableDatabase.updateWithOnConflict("sync_file_info", values,
                "cloud_file_id=? or local_file_id=?", new String[]{fileId, fileId},
                SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > 0;
    }

    /**
     * Finishes the row tied to a task. Both ids are set to the cloud id, the local parent and
     * target take the cloud parent, and the target name and SHA-1 take the cloud name and SHA-1.
     * task_id is cleared, so the same taskId no longer matches. local_sha1 is not touched.
     */
    public boolean updateCloudFileInfoByTaskId(SyncCloudFileInfo cloudFileInfo, String taskId) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", cloudFileInfo.id);
        values.put("local_parent_id", cloudFileInfo.parentId);

        values.put("cloud_file_id", cloudFileInfo.id);
        values.put("cloud_file_name", cloudFileInfo.name);
        values.put("cloud_file_size", cloudFileInfo.size);
        values.put("cloud_parent_id", cloudFileInfo.parentId);
        values.put("cloud_revision", cloudFileInfo.revision);
        values.put("cloud_sha1", cloudFileInfo.sha1);
        values.put("cloud_type",
                CloudFileType.transferToLocalTypeIfNeeded(cloudFileInfo.name,
                        cloudFileInfo.type));
        values.put("cloud_label", cloudFileInfo.label);
        values.put("cloud_create_time", cloudFileInfo.createTime);
        values.put("cloud_modify_time", cloudFileInfo.modifyTime);
        values.put("cloud_local_create_time", cloudFileInfo.localCreateTime);
        values.put("cloud_local_modify_time", cloudFileInfo.localModifyTime);

        values.put("cloud_status", cloudFileInfo.status);
        values.put("cloud_privacy_status", cloudFileInfo.privacyStatus);

        values.put("target_sync_parent_id", cloudFileInfo.parentId);
        values.put("target_sync_file_name", cloudFileInfo.name);
        values.put("target_sync_sha1", cloudFileInfo.sha1);
        values.putNull("task_id");
        long newRowId = mWritableDatabase.updateWithOnConflict("sync_file_info", values,
                "task_id=?", new String[]{taskId}, SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > 0;
    }

    /**
     * Re-keys a row found by its old local id. local_file_id becomes the cloud id, and the cloud
     * columns, target parent, revision and SHA-1 are written. Afterwards the old local id no
     * longer finds this row. Children that still name it in local_parent_id can be moved with
     * updateLocalInfoByParentId.
     */
    public boolean updateCloudFolderInfoByLocalFileId(SyncCloudFileInfo cloudFileInfo,
                                                      String localFileId) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", cloudFileInfo.id);

        values.put("cloud_file_id", cloudFileInfo.id);
        values.put("cloud_file_name", cloudFileInfo.name);
        values.put("cloud_file_size", cloudFileInfo.size);
        values.put("cloud_parent_id", cloudFileInfo.parentId);
        values.put("cloud_revision", cloudFileInfo.revision);
        values.put("cloud_sha1", cloudFileInfo.sha1);
        values.put("cloud_type",
                CloudFileType.transferToLocalTypeIfNeeded(cloudFileInfo.name,
                        cloudFileInfo.type));
        values.put("cloud_label", cloudFileInfo.label);
        values.put("cloud_create_time", cloudFileInfo.createTime);
        values.put("cloud_modify_time", cloudFileInfo.modifyTime);
        values.put("cloud_local_create_time", cloudFileInfo.localCreateTime);
        values.put("cloud_local_modify_time", cloudFileInfo.localModifyTime);

        values.put("cloud_status", cloudFileInfo.status);
        values.put("cloud_privacy_status", cloudFileInfo.privacyStatus);

        values.put("target_sync_parent_id", cloudFileInfo.parentId);
        values.put("target_revision", cloudFileInfo.revision);

        values.put("target_sync_sha1", cloudFileInfo.sha1);

        long newRowId = mWritableDatabase.updateWithOnConflict("sync_file_info", values,
                "local_file_id=?", new String[]{localFileId}, SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > 0;
    }

    /**
     * Applies caller-chosen column/value pairs to rows matched by either id. A null or empty value
     * becomes SQL NULL, so an empty string is never stored. Every key must be a real column, or
     * SQLite rejects the update.
     */
    public boolean updateCloudLocalFileInfoByFileId(String fileId, Map<String, String> values) {
        checkDatabaseAvailableState();
        ContentValues contentValues = new ContentValues();
        for (String key : values.keySet()) {
            String value = values.get(key);
            if (TextUtils.isEmpty(value)) {
                contentValues.putNull(key);
            } else {
                contentValues.put(key, value);
            }
        }
        long newRowId = mWritableDatabase.update("sync_file_info", contentValues,
                "local_file_id=? OR cloud_file_id =?", new String[]{fileId, fileId});
        return newRowId > 0;
    }

    /**
     * Refreshes the content fields (SHA-1, modify time, size, status) of the row with this local
     * id. Path, name, parent and target are left as they were.
     */
    public boolean updateFileInfoByFileId(String fileId, SyncLocalFileInfo localFileInfo) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_sha1", localFileInfo.getSha1());
        values.put("local_modify_time", localFileInfo.getModifyTime());
        values.put("local_file_size", localFileInfo.getSize());
        values.put("local_status", localFileInfo.getStatus());
        return mWritableDatabase.update("sync_file_info", values, "local_file_id = ?",
                new String[]{fileId}) > 0;
    }

    /**
     * Sets one caller-named column to columnValue on non-folder rows at this stored path that are
     * not marked DELETE. The value is stored as a string.
     */
    public boolean updateFileSpecColumnByAbsPath(String columnName, String columnValue, String path) {
        ContentValues values = new ContentValues();
        values.put(columnName, columnValue);
        return mWritableDatabase.update("sync_file_info", values,
                "local_file_path = ? AND local_type != ? AND local_status !=?",
                new String[]{path, FOLDER_TYPE, LocalStatus.DELETE.toString()}) > 0;
    }

    /**
     * Updates name, type, time, status and group id of a folder row found by local id. The path
     * and parent are not changed. A non-numeric modified time throws before the update.
     */
    public boolean updateFolderInfoByFileId(String fileId, FolderInfo folderInfo) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_name", folderInfo.getFileName());
        values.put("local_type", folderInfo.getFolderType());
        values.put("local_modify_time", folderInfo.getModifiedTime());
        values.put("local_status", folderInfo.getFolderStatus());
        values.put("group_id", generateGroupId(Long.parseLong(folderInfo.getModifiedTime())));

        return mWritableDatabase.update("sync_file_info", values, "local_file_id = ?",
                new String[]{fileId}) > 0;
    }

    /**
     * Folder counterpart of updateFileSpecColumnByAbsPath: it sets one column on folder rows at
     * this stored path that are not marked DELETE.
     */
    public boolean updateFolderSpecColumnBySpecifiedPath(String columnName, String columnValue,
                                                         String folderPath) {
        ContentValues values = new ContentValues();
        values.put(columnName, columnValue);
        return mWritableDatabase.update("sync_file_info", values,
                "local_file_path =? AND local_type =? AND local_status !=?",
                new String[]{folderPath, SyncFileFoldersDatabase.FOLDER_TYPE,
                        LocalStatus.DELETE.toString()}) > 0;
    }

    /**
     * Same field refresh as updateFileInfoByFileId, but it matches non-folder rows by stored path.
     * Rows with a NULL local_type are not matched.
     */
    public boolean updateLocalFileByAbsPath(String path, SyncLocalFileInfo localFileInfo) {
        ContentValues values = new ContentValues();
        values.put("local_sha1", localFileInfo.getSha1());
        values.put("local_modify_time", localFileInfo.getModifyTime());
        values.put("local_file_size", localFileInfo.getSize());
        values.put("local_status", localFileInfo.getStatus());
        return mWritableDatabase.update("sync_file_info", values,
                "local_file_path = ? AND local_type !=?", new String[]{path, FOLDER_TYPE}) > 0;
    }

    /**
     * Links a cloud-only row locally by copying fileId into local_file_id and setting SYNCING.
     * Only rows with a NULL local id qualify. The result is the number of rows changed, 0 when the
     * row already had a local id.
     */
    public long updateLocalFileIdByCloudFileId(String fileId) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", fileId);
        values.put("local_status", LocalStatus.SYNCING.toString());
        long newRowId = mWritableDatabase.update("sync_file_info", values,
                "cloud_file_id=? and local_file_id" + " is NULL",
                new String[]{fileId});
        return newRowId;
    }

    /**
     * Optimistic update: it writes only when the stored local_version still equals
     * fileInfo.localVersion, and it bumps the version by one. Example: the caller read version 4
     * and the row is stored at 4, so the row becomes 5 and 1 is returned. If another writer
     * already made it 5, 0 is returned and nothing changes.
     */
    public long updateLocalFileInfo(String fileId, SyncLocalFileInfo fileInfo) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_parent_id", fileInfo.getParentId());
        values.put("local_file_path", fileInfo.getPath());
        values.put("local_file_name", fileInfo.getName());
        values.put("local_file_size", fileInfo.getSize());
        values.put("local_modify_time", fileInfo.getModifyTime());
        values.put("local_sha1", fileInfo.getSha1());
        values.put("local_version", fileInfo.localVersion + 1L);
        long newRowId = mWritableDatabase.update("sync_file_info", values,
                "local_file_id=? and local_version=?",
                new String[]{fileId, String.valueOf(fileInfo.localVersion)});
        return newRowId;
    }

    /**
     * Updates local name, status, path, SHA-1, parent and time on the row holding taskId. Unlike
     * the three-argument overload below, it keeps the task id and leaves local_version and the
     * target alone.
     */
    public boolean updateLocalFileInfoByTaskId(SyncLocalFileInfo fileInfo, String taskId) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_name", fileInfo.getName());
        values.put("local_status", fileInfo.getStatus());
        values.put("local_file_path", fileInfo.getPath());
        values.put("local_sha1", fileInfo.getSha1());
        values.put("local_parent_id", fileInfo.getParentId());
        values.put("local_modify_time", fileInfo.getModifyTime());
        long newRowId = mWritableDatabase.updateWithOnConflict("sync_file_info", values,
                "task_id=?", new String[]{taskId}, SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > 0;
    }

    /**
     * Moves every child whose local_parent_id is oldFolderId under newFolderId. Returning true
     * when there are no children keeps "nothing to move" from looking like a failed update, which
     * would return 0 rows.
     */
    public boolean updateLocalInfoByParentId(String newFolderId, String oldFolderId) {
        checkDatabaseAvailableState();
        if (!hasInfoByParentId(oldFolderId)) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("local_parent_id", newFolderId);
        long newRowId = mWritableDatabase.updateWithOnConflict("sync_file_info", values,
                "local_parent_id=?", new String[]{oldFolderId},
                SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > 0;
    }

    /**
     * Sets local_status on the row with this local id. When localVersion is given, the update also
     * requires a matching local_version, so a row changed since the caller's read is skipped and 0
     * is returned. Null skips the version check.
     */
    public long updateLocalStatus(String fileId, LocalStatus status, Long localVersion) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_status", status.toString());
        List<String> args = new ArrayList<>();
        args.add(fileId);
        String conditions;
        if (localVersion != null) {
            args.add(localVersion.toString());
            conditions = "local_file_id=? and local_version=?";
        } else {
            conditions = "local_file_id=?";
        }
        String[] selectionArgs = args.toArray(new String[]{});
        long newRowId =
                mWritableDatabase.update("sync_file_info", values, conditions, selectionArgs);
        return newRowId;
    }

    /**
     * Marks the row DELETE instead of removing it. The delete queries such as queryDeleteTotalInfo
     * and deleteSyncedInfoWithDeleteStatus select on that status.
     */
    public boolean updateMoveFromInfoToDelete(String fileId) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_status", LocalStatus.DELETE.toString());
        return mWritableDatabase.update("sync_file_info", values, "local_file_id = ?",
                new String[]{fileId}) > 0;
    }

    /**
     * Writes both sides after a conflict decision. The cloud columns come from cloudFileInfo, and
     * the local SHA-1, status, target parent and target name from localFileInfo. The target SHA-1
     * comes from the side that wins: the local SHA-1 when isLocalFileFirstStrategy is true,
     * otherwise the cloud one. local_file_id is re-keyed to the cloud id and task_id cleared.
     */
    public boolean updateSHA1InfoForCloudOrLocalFirstStrategyByFileId(String fileId,
                                                                      SyncCloudFileInfo cloudFileInfo,
                                                                      SyncLocalFileInfo localFileInfo, boolean isLocalFileFirstStrategy) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", cloudFileInfo.id);

        values.put("cloud_file_id", cloudFileInfo.id);
        values.put("cloud_file_name", cloudFileInfo.name);
        values.put("cloud_file_size", cloudFileInfo.size);
        values.put("cloud_parent_id", cloudFileInfo.parentId);
        values.put("cloud_revision", cloudFileInfo.revision);
        values.put("cloud_sha1", cloudFileInfo.sha1);
        values.put("cloud_type",
                CloudFileType.transferToLocalTypeIfNeeded(cloudFileInfo.name,
                        cloudFileInfo.type));
        values.put("cloud_label", cloudFileInfo.label);
        values.put("cloud_create_time", cloudFileInfo.createTime);
        values.put("cloud_modify_time", cloudFileInfo.modifyTime);
        values.put("cloud_local_create_time", cloudFileInfo.localCreateTime);
        values.put("cloud_local_modify_time", cloudFileInfo.localModifyTime);
        values.put("cloud_status", cloudFileInfo.status);
        values.put("cloud_privacy_status", cloudFileInfo.privacyStatus);

        values.put("local_sha1", localFileInfo.getSha1());
        values.put("local_status", localFileInfo.getStatus());

        values.put("target_sync_parent_id", localFileInfo.getParentId());
        values.put("target_sync_file_name", localFileInfo.getName());
        if (isLocalFileFirstStrategy) {
            values.put("target_sync_sha1", localFileInfo.getSha1());
        } else {
            values.put("target_sync_sha1", cloudFileInfo.sha1);
        }
        values.putNull("task_id");

        long newRowId = mWritableDatabase.updateWithOnConflict("sync_file_info", values,
                "cloud_file_id=? or local_file_id=?", new String[]{fileId, fileId},
                SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > 0;
    }

    /**
     * Rewrites the target parent and name for rows matched by either id. The target SHA-1 is
     * written only when it is non-null, so passing null keeps the stored one instead of clearing
     * it.
     */
    public boolean updateTargetInfoByFileId(String fileId, SyncTargetInfo targetInfo) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("target_sync_parent_id", targetInfo.getTargetSyncParentId());
        values.put("target_sync_file_name", targetInfo.getTargetSyncName());
        if (targetInfo.getTargetSyncSha1() != null) {
            values.put("target_sync_sha1", targetInfo.getTargetSyncSha1());
        }
        long newRowId = mWritableDatabase.updateWithOnConflict("sync_file_info", values,
                "cloud_file_id=? or local_file_id=?", new String[]{fileId, fileId},
                SQLiteDatabase.CONFLICT_REPLACE);
        return newRowId > 0;
    }

    /**
     * Sets or, when taskId is null, clears task_id on every row whose local id or cloud id is
     * fileId. That task id is then what the task-based lookups and updates match on.
     */
    public boolean updateTaskId(String fileId, String taskId) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        if (taskId != null) {
            values.put("task_id", taskId);
        } else {
            values.putNull("task_id");
        }
        List<String> args = new ArrayList<>();
        args.add(fileId);
        args.add(fileId);
        String conditions = "local_file_id=? or cloud_file_id=?";
        String[] selectionArgs = args.toArray(new String[]{});
        long newRowId =
                mWritableDatabase.update("sync_file_info", values, conditions, selectionArgs);
        return newRowId > 0;
    }

    /**
     * Inserts a new local-only row in UPLOAD status, tied to taskId, with the target equal to the
     * local parent and name. It returns the new row id, or -1 when the insert fails.
     */
    public long uploadFiles(String fileId, SyncLocalFileInfo fileInfo, String taskId) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();
        values.put("local_file_id", fileId);
        values.put("local_parent_id", fileInfo.getParentId());
        values.put("local_file_path", fileInfo.getPath());
        values.put("local_file_name", fileInfo.getName());
        values.put("local_file_size", fileInfo.getSize());
        values.put("local_modify_time", fileInfo.getModifyTime());
        values.put("group_id", generateGroupId(fileInfo.getModifyTime()));
        values.put("local_sha1", fileInfo.getSha1());
        values.put("local_status", LocalStatus.UPLOAD.toString());
        values.put("task_id", taskId);
        values.put("target_sync_parent_id", fileInfo.getParentId());
        values.put("target_sync_file_name", fileInfo.getName());

        long newRowId = mWritableDatabase.insert("sync_file_info", null, values);
        return newRowId;
    }

    /**
     * Completes a task from the local side. The row holding taskId gets fileId as its local id,
     * the full local data, a target equal to the local parent, name and SHA-1, and local_version
     * plus one. task_id is cleared, so a second call with the same taskId changes nothing and
     * returns 0.
     */
    public long updateLocalFileInfoByTaskId(String taskId, SyncLocalFileInfo fileInfo,
                                            String fileId) {
        checkDatabaseAvailableState();
        ContentValues values = new ContentValues();

        values.put("local_file_id", fileId);
        values.put("local_parent_id", fileInfo.getParentId());
        values.put("local_file_path", fileInfo.getPath());
        values.put("local_type", fileInfo.getType());
        values.put("local_status", fileInfo.getStatus());
        values.put("local_file_name", fileInfo.getName());
        values.put("local_file_size", fileInfo.getSize());
        values.put("local_modify_time", fileInfo.getModifyTime());
        values.put("local_sha1", fileInfo.getSha1());

        values.put("target_sync_sha1", fileInfo.getSha1());
        values.put("local_version", fileInfo.localVersion + 1L);

        values.put("target_sync_parent_id", fileInfo.getParentId());
        values.put("target_sync_file_name", fileInfo.getName());
        values.put("target_sync_sha1", fileInfo.getSha1());
        values.putNull("task_id");

        long newRowId = mWritableDatabase.update("sync_file_info", values, "task_id=?",
                new String[]{taskId});
        return newRowId;
    }
}
