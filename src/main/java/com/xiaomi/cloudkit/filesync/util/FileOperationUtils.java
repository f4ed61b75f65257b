/*
 * Helpers that link the device file system to each container's sync database. They copy a bundled
 * asset into internal storage, walk directory trees to collect file or folder paths, and record
 * locally created files and folders as database rows. Every database step goes through
 * FileSyncOperationManager.getOperation(), so that manager must be initialised before those
 * methods run; copyAssetToFiles and the scan helpers do not need it. A file row needs a parent id:
 * getFileParentIdByAbsPath looks it up and, if it is absent, inserts the whole folder chain before
 * querying again. Real paths are converted to container "specified" paths through SyncFileUtils
 * before any lookup or insert.
 */
package com.xiaomi.cloudkit.filesync.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.FolderInfo;
import com.xiaomi.cloudkit.filesync.infos.LocalStatus;
import com.xiaomi.cloudkit.filesync.infos.SyncLocalFileInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTotalFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FileOperationUtils {
    private static final String TAG = "CloudkitLog_FileOperationUtils";

    /**
     * Copies the named asset into getFilesDir() under the same name, overwriting any existing
     * file, in 1 KB chunks. Any exception, such as a missing asset, is printed and swallowed. The
     * method therefore returns normally whether or not the copy happened, and a failure during
     * writing can leave a partial or empty output file.
     */
    public static void copyAssetToFiles(Context context, String filename) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(filename);
            File outFile = new File(context.getFilesDir(), filename);
            outputStream = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream; the > 0 test also stops the loop on a zero-length
            // read.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs whether or not the copy succeeded; a stream is still null here if opening
            // it failed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Both delete helpers only forward to the container's database manager; an unknown containerId
     * makes getDatabaseManagerByContainer throw IllegalArgumentException.
     */
    public static void deleteSyncedInfoWithDeleteStatus(String containerId) {
        FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerId).deleteSyncedInfoWithDeleteStatus();
    }

    public static void deleteUnSyncedInfoWithDeleteStatus(String containerId) {
        FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerId).deleteUnSyncInfoWithDeleteStatus();
    }

    /**
     * Collects the absolute paths of regular files found recursively under every root; the folders
     * themselves are not included. All results go into one HashSet, so a file reached from two
     * overlapping roots appears once, and a root that is not a directory contributes nothing.
     */
    public static Set<String> getAllLocalFiles(List<String> paths) {
        final Set<String> filePaths = new HashSet<>();

        for (String path : paths) {
            scanForFiles(path, filePaths);
        }

        return filePaths;
    }

    /**
     * Works like getAllLocalFiles but collects directories, including each root that is a
     * directory. For example, roots [/r] with /r/a/b on disk yield {/r, /r/a, /r/a/b}.
     */
    public static Set<String> getAllLocalFolders(List<String> paths) {
        final Set<String> folderPaths = new HashSet<>();

        for (String path : paths) {
            scanForFolders(path, folderPaths);
        }

        return folderPaths;
    }

    /**
     * The parent is everything before the last "/", so /x/files/docs/a.txt gives /x/files/docs.
     * absPath must contain a slash, or substring throws. The parent path is converted to the
     * container's specified form before the lookup.
     */
    public static String getFileParentIdByAbsPath(Context context, String containerId, String absPath) {
        String realParentFolderPath = absPath.substring(0, absPath.lastIndexOf("/"));
        String specifiedFolderPath = SyncFileUtils.convertRealPathToSpecifiedPath(context, realParentFolderPath, containerId);
        String parentId = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerId).queryFileParentIdByParentAbsPath(specifiedFolderPath);
        // A missing row means no folder scan has recorded this parent. The whole folder chain is
        // inserted and the lookup repeated, and the result can still be null or empty if that
        // insertion produced no row, which callers treat as failure.
        if (parentId == null) {
            CKLogger.e(TAG, "Theoretically,should not be execute here,because scanned folder path first and need to check folder scanner ,"
                    + "folder path = " + specifiedFolderPath + " , from container id = " + containerId);
            insertFolderInfoOnlyStorageLocalByAbsPath(context, containerId, specifiedFolderPath);
            parentId = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerId).queryFileParentIdByParentAbsPath(specifiedFolderPath);
        }
        return parentId;
    }

    /**
     * Records a new local-only row for a regular file. The row holds its SHA-1, size,
     * last-modified time, name, extension and INIT status. Returns false without writing when the
     * path is missing or is a directory, the hash is null, or no parent id is found; otherwise it
     * returns the database manager's insert result.
     */
    public static boolean insertFileInfoOnlyStorageLocalByAbsPath(Context context, String containerId, String absPath) {
        File updateFile = new File(absPath);
        if (updateFile.exists() && !updateFile.isDirectory()) {
            final String sha1 = Encode.SHA1Encode(updateFile);
            if (sha1 != null) {
                // The parent lookup may itself insert missing folder rows, so it runs before the
                // file row is built and even when the later insert fails.
                String parentId = getFileParentIdByAbsPath(context, containerId, absPath);
                if (TextUtils.isEmpty(parentId)) {
                    CKLogger.d(TAG, "get parent id null , return ");
                    return false;
                }
                String specifiedPath = SyncFileUtils.convertRealPathToSpecifiedPath(context, absPath, containerId);
                long updateFileSize = updateFile.length();
                long updateFileModifyTime = updateFile.lastModified();
                String updateFileName = updateFile.getName();
                String fileType = SyncFileUtils.getFileExtension(updateFile.getAbsolutePath());
                SyncLocalFileInfo updateLocalFileInfo = new SyncLocalFileInfo(parentId, specifiedPath, updateFileName,
                        fileType, updateFileSize, updateFileModifyTime, sha1, 0, LocalStatus.INIT.toString(), 1);
                // A fresh id is generated every time, even if a row for this path already exists;
                // updateLocalFileInfoByAbsPath reuses the existing id instead.
                final String insertLocalFileId = "LOCAL-" + UUID.randomUUID().toString();
                return FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerId).insertOnlyStorageLocallyFileInfo(insertLocalFileId, updateLocalFileInfo, null);
            } else {
                CKLogger.e(TAG, "ERROR: get local file sha1 null ");
                return false;
            }
        } else {
            CKLogger.d(TAG, "file not exist or is dir,path = " + absPath + " , from container id = " + containerId);
            return false;
        }
    }

    /**
     * Makes sure a folder row exists for every level of a specified path, working top down and
     * linking each level to the id of the one above; the first level gets parent "0". For "/a/b",
     * split gives ["", "a", "b"]. The empty segment is skipped, then "/a" is looked up or inserted
     * with parent 0, then "/a/b" with the id used for "/a".
     */
    public static void insertFolderInfoOnlyStorageLocalByAbsPath(Context context, String containerId, String folderPath) {
        String[] pathSegmentArray = folderPath.split("/");
        String parentId = "0";

        for (int i = 0; i < pathSegmentArray.length; i++) {
            String segment = pathSegmentArray[i];
            if (!segment.isEmpty()) {
                // Rebuilds the prefix up to segment i from non-empty segments only, so a doubled
                // slash as in "/a//b" still yields "/a" and then "/a/b".
                StringBuilder builder = new StringBuilder();
                for (int j = 0; j <= i; j++) {
                    if (!pathSegmentArray[j].isEmpty()) {
                        builder.append("/").append(pathSegmentArray[j]);
                    }
                }

                SyncTotalFileInfo totalFileInfo = FileSyncOperationManager.getOperation().
                        getDatabaseManagerByContainer(containerId).queryTotalInfoBySpecifiedPath(builder.toString());
                String curFolderId = null;
                // An existing localFileId is reused as this level's id, so a level that is already
                // recorded is not inserted again.
                if (totalFileInfo != null && totalFileInfo.localFileId != null) {
                    curFolderId = totalFileInfo.localFileId;
                }

                if (totalFileInfo != null && totalFileInfo.localFileInfo != null) {
                    // If the local row is in DELETE status and is a folder, the whole walk stops
                    // and no deeper levels are created. Otherwise the row is rewritten through
                    // updateFolderInfoByFileId, keeping the same id, name, parent, path and type
                    // but with INIT status, and any sync task for it is cancelled.
                    if (totalFileInfo.localFileInfo.getStatus().equals(LocalStatus.DELETE.toString())) {
                        if (totalFileInfo.localFileInfo.getType().equals("folder")) {
                            CKLogger.d(TAG, "local folder has been deleted , return , " + totalFileInfo);
                            return;
                        } else {
                            CKLogger.d(TAG, "file has cloud and local info , local is delete ,but now a new one has been created!");
                            FolderInfo folderInfo = new FolderInfo(totalFileInfo.localFileId, totalFileInfo.localFileInfo.getName(), totalFileInfo.localFileInfo.getParentId(),
                                    totalFileInfo.localFileInfo.getPath(), totalFileInfo.localFileInfo.getType(),
                                    String.valueOf(totalFileInfo.localFileInfo.getModifyTime()), LocalStatus.INIT.toString());
                            FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerId).updateFolderInfoByFileId(totalFileInfo.localFileId, folderInfo);
                            SyncTaskManager.cancelSyncTaskIfNeed(totalFileInfo);
                        }
                    }
                }

                // When no row exists at this path, a new LOCAL- id is generated and the folder is
                // stored with the real directory's last-modified time, which File.lastModified
                // reports as 0 if the directory is absent. The insert result is only logged, so
                // the walk goes on even after a failed insert.
                if (curFolderId == null) {
                    curFolderId = "LOCAL-" + UUID.randomUUID().toString();
                    String folderName = pathSegmentArray[i];
                    String specifiedPath = builder.toString();
                    String realPath = SyncFileUtils.convertSpecifiedPathToRealPath(context, specifiedPath, containerId);
                    String folderModifyDate = String.valueOf(new File(realPath).lastModified());
                    FolderInfo folderInfo = new FolderInfo(curFolderId, folderName, parentId, specifiedPath, "folder", folderModifyDate, LocalStatus.INIT.toString());
                    boolean ret = FileSyncOperationManager.getOperation().
                            getDatabaseManagerByContainer(containerId).insertLocalFolderInfo(folderInfo);
                    CKLogger.d(TAG, "create new folder info to database = " + specifiedPath + " , is insert success = " + ret + " , from container id = " + containerId);
                } else {
                    CKLogger.d(TAG, builder + " already exist ,file id = " + parentId);
                }

                // This level's id becomes the parent of the next non-empty segment.
                parentId = curFolderId;
            }
        }
    }

    /**
     * Depth-first walk. listFiles returns null for an unreadable directory, which is then skipped
     * rather than ending the scan, and entries that are neither directories nor regular files are
     * ignored.
     */
    private static void scanForFiles(String directoryPath, final Set<String> files) {
        File directory = new File(directoryPath);

        if (directory.isDirectory()) {
            File[] fileList = directory.listFiles();

            if (fileList != null) {
                for (final File file : fileList) {
                    if (file.isDirectory()) {
                        scanForFiles(file.getAbsolutePath(), files);
                    } else if (file.isFile()) {
                        files.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Each directory is added before the walk descends into it, so every reachable directory,
     * including the starting one, is recorded; a start path that is not a directory adds nothing.
     */
    private static void scanForFolders(String directoryPath, Set<String> files) {
        File directory = new File(directoryPath);
        if (directory.isDirectory()) {
            files.add(directory.getAbsolutePath());
            File[] fileList = directory.listFiles();
            if (fileList != null) {
                for (final File file : fileList) {
                    if (file.isDirectory()) {
                        scanForFolders(file.getAbsolutePath(), files);
                    }
                }
            }
        }
    }

    /**
     * Runs the same checks as insertFileInfoOnlyStorageLocalByAbsPath and writes the local row,
     * keeping the existing local id for the path when there is one.
     */
    public static boolean updateLocalFileInfoByAbsPath(Context context, String containerId, String absPath) {
        File updateFile = new File(absPath);
        if (updateFile.exists() && !updateFile.isDirectory()) {
            final String sha1 = Encode.SHA1Encode(updateFile);
            if (sha1 != null) {
                String parentId = getFileParentIdByAbsPath(context, containerId, absPath);
                if (TextUtils.isEmpty(parentId)) {
                    CKLogger.d(TAG, "get parent id null , return ");
                    return false;
                }
                String specifiedPath = SyncFileUtils.convertRealPathToSpecifiedPath(context, absPath, containerId);
                long updateFileSize = updateFile.length();
                long updateFileModifyTime = updateFile.lastModified();
                String updateFileName = updateFile.getName();
                String fileType = SyncFileUtils.getFileExtension(updateFile.getAbsolutePath());
                SyncLocalFileInfo updateLocalFileInfo = new SyncLocalFileInfo(parentId, specifiedPath, updateFileName,
                        fileType, updateFileSize, updateFileModifyTime, sha1, 0, LocalStatus.INIT.toString(), 1);
                // Only the local id comes from the existing row; every other field is taken from
                // the file on disk as read above.
                SyncTotalFileInfo totalFileInfo = FileSyncOperationManager.getOperation().
                        getDatabaseManagerByContainer(containerId).queryTotalInfoBySpecifiedPath(specifiedPath);
                final String insertLocalFileId = (totalFileInfo != null && totalFileInfo.localFileId != null)
                        ? totalFileInfo.localFileId : "LOCAL-" + UUID.randomUUID().toString();
                return FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerId).insertOnlyStorageLocallyFileInfo(insertLocalFileId, updateLocalFileInfo, null);
            } else {
                CKLogger.e(TAG, "ERROR: get local file sha1 null ");
                return false;
            }
        } else {
            CKLogger.d(TAG, "file not exist or is dir,path = " + absPath + " , from container id = " + containerId);
            return false;
        }
    }
}
