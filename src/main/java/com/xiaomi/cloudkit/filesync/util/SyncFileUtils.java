/*
 * Translates between real file paths and container-scoped specified paths, picks names unused on
 * disk and in the database, runs equality checks that log and throw IllegalStateException, and
 * reconciles a changed local file with the database. In operateOnLocalFileInfoIfChanged a real
 * path becomes a specified path and the stored record is looked up. The file is hashed with SHA-1
 * when it may have changed, and the result refreshes the stored hash, attaches local data to a
 * cloud record, or goes to SyncManager as a conflict. Public sync directories sit in a static map
 * that createPublicSyncDirectory fills, so a container's public paths convert only after that
 * call.
 */
package com.xiaomi.cloudkit.filesync.util;

import androidx.core.content.ContextCompat;


import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.LocalStatus;
import com.xiaomi.cloudkit.filesync.infos.SyncLocalFileInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTargetInfo;
import com.xiaomi.cloudkit.filesync.infos.SyncTotalFileInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;
import com.xiaomi.cloudkit.filesync.sync.SyncManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;


public class SyncFileUtils {

    private static final String TAG = "CloudkitLog_SyncFileUtils";

    /**
     * Joined with a container id, these prefixes form the root of a specified path:
     * "/internal_private_" + "c1" gives "/internal_private_c1". In the two converters each one
     * pairs with one real root: the data dir, the parent of the external files dir, and the
     * registered public dir.
     */
    private static final String ROOT_INTERNAL_PRIVATE_PATH = "/internal_private_";
    private static final String ROOT_EXTERNAL_PRIVATE_PATH = "/external_private_";
    private static final String ROOT_EXTERNAL_PUBLIC_PATH = "/external_public_";
    private static final String EXTERNAL_PUBLIC_TYPE = Environment.DIRECTORY_PICTURES;
    /**
     * File name under getFilesDir() that getNotSyncableSetPaths turns into an absolute path.
     */
    private static final String NOT_SYNCABLE_FILE_NAME = "profileInstalled";

    /**
     * Computed once when the class loads; createPublicSyncDirectory adds one subdirectory per
     * container id under it.
     */
    public static final String EXTERNAL_BASE_PUBLIC_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + "/Cloudkit";

    /**
     * Maps container id to absolute public sync directory. Only createPublicSyncDirectory writes
     * it and both converters read it; nothing in this class removes entries.
     */
    private static final Map<String, String> sContainersOfPublicSyncDir = new HashMap<>();

    /**
     * Builds a new set on each call holding one absolute path: the files dir, the separator, then
     * NOT_SYNCABLE_FILE_NAME.
     */
    public static Set<String> getNotSyncableSetPaths(Context context) {
        Set<String> set = new HashSet<>();
        set.add(context.getFilesDir().getAbsolutePath() + File.separator + NOT_SYNCABLE_FILE_NAME);
        return set;

    }

    /**
     * 判断path是否存在，不存在直接返回path，存在则path加增长号
     */
    private static String getPath(String path, Set<String> cloudSet) {
        // Tries candidates until one neither exists on disk nor has its file name in cloudSet.
        // Each candidate is rebuilt from the original path, so suffixes replace rather than stack:
        // for "/d/a.jpg" existing on disk with "a_1.jpg" in the set, it tries "/d/a_1.jpg" and
        // then returns "/d/a_2.jpg".
        String newPath = path;
        int growthNumber = 0;
        while (new File(newPath).exists() || cloudSet.contains(new File(newPath).getName())) {
            growthNumber++;
            String baseName = path.substring(path.lastIndexOf('/') + 1);
            int index = baseName.lastIndexOf('.');
            // Only the last dot splits the name, so "a.tar.gz" becomes "a.tar_1.gz" and a
            // dot-leading name such as ".x" becomes "_1.x". A name with no dot gets the suffix at
            // its end, so "readme" becomes "readme_1".
            if (index >= 0) {
                newPath = path.substring(0, path.lastIndexOf(baseName));
                newPath = newPath + (baseName.substring(0, index) + "_"
                        + growthNumber + baseName.substring(index));
            } else {
                newPath = path.substring(0, path.lastIndexOf(baseName));
                newPath = newPath + (baseName + "_" + growthNumber);
            }
        }
        return newPath;
    }

    /**
     * Gathers sibling names from the records under parentId in this container's database, so a
     * file known only in the cloud still blocks its name. A non-empty local name is taken first
     * and the cloud name otherwise; records with neither add nothing.
     */
    public static String getUniquePathIfFileExisted(String crtContainerId, String path, String parentId) {
        List<SyncTotalFileInfo> totalFileInfos = FileSyncOperationManager.getOperation()
                .getDatabaseManagerByContainer(crtContainerId).queryTotalFileInfoByParentId(parentId, null, true);
        Set<String> nameSet = new HashSet<>();
        for (SyncTotalFileInfo totalFileInfo : totalFileInfos) {
            SyncLocalFileInfo localFileInfo = totalFileInfo.localFileInfo;
            if (localFileInfo != null && !TextUtils.isEmpty(localFileInfo.getName())) {
                nameSet.add(totalFileInfo.localFileInfo.getName());
            } else if (totalFileInfo.cloudFileInfo != null) {
                nameSet.add(totalFileInfo.cloudFileInfo.name);
            }
        }
        return getPath(path, nameSet);
    }

    /**
     * Returns false at the first of the read and write permissions that is not granted, so true
     * means both are held.
     */
    public static boolean hasStoragePermissions(Context context) {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String permission : permissions) {
            int permissionState = ContextCompat.checkSelfPermission(context, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * On mismatch it logs both paths before throwing; a null cloudPath fails with
     * NullPointerException instead.
     */
    public static void checkCloudPathEqualsLocalPath(String cloudPath, String localPath) {
        if (!cloudPath.equals(localPath)) {
            CKLogger.e(TAG, "ERROR:--> local path must same as cloud path = cloud path =" + cloudPath +
                    " , local path = " + localPath);
            throw new IllegalStateException("ERROR:-->local path must same as cloud path");
        }
    }

    /**
     * The cloud extension must equal the local record's type exactly, case included.
     */
    public static void checkValidExtension(String cloudExtension, SyncLocalFileInfo localFileInfo) {
        if (!cloudExtension.equals(localFileInfo.getType())) {
            CKLogger.e(TAG, "ERROR：--> local file info type must equals cloud file info , local type = "
                    + localFileInfo.getType() + " , cloud type = " + cloudExtension);
            throw new IllegalStateException("ERROR:--> local file info type must equals cloud file info");
        }
    }

    /**
     * Passes only when localId and fileId both equal cloudId.
     */
    public static void checkLocalCloudFileIdValid(String cloudId, String localId, String fileId) {
        if (!cloudId.equals(localId) || !cloudId.equals(fileId)) {
            CKLogger.e(TAG, "ERROR:--> the data of 'cloud/local/newCloud' need to be equal!");
            throw new IllegalStateException("ERROR:--> the data of 'cloud/local/newCloud' need to be equal!");
        }
    }

    /**
     * Both name and parent id must match, and the log line prints both whole records.
     */
    public static void checkLocalCloudNameAndParentId(SyncCloudFileInfo cloudFileInfo, SyncLocalFileInfo localFileInfo) {
        if (!cloudFileInfo.name.equals(localFileInfo.getName()) || !cloudFileInfo.parentId.equals(localFileInfo.getParentId())) {
            CKLogger.e(TAG, "ERROR:--> local name must same as cloud name OR parent id = " + cloudFileInfo + " \n " + localFileInfo);
            throw new IllegalStateException("ERROR:-->local name must same as cloud name OR parent id");
        }
    }

    /**
     * The mkdirs result is only logged, so the path is registered and returned even when creation
     * fails. A repeat call for the same id overwrites the entry with the same path.
     */
    public static String createPublicSyncDirectory(Context context, String crtContainerId) {
        File dir = new File(EXTERNAL_BASE_PUBLIC_DIR + "/" + crtContainerId);
        if (!dir.exists()) {
            boolean result = dir.mkdirs();
            CKLogger.d(TAG, "create new dir for public sync container = " + dir.getAbsolutePath() + " , " + result);
        }
        sContainersOfPublicSyncDir.put(crtContainerId, dir.getAbsolutePath());
        return dir.getAbsolutePath();
    }

    /**
     * Convert real path to specified path style. For example:
     * /data/user/0/xx/yyy/123.jpg => /internal_private_xxx/yyy/123.jpg
     */
    public static String convertRealPathToSpecifiedPath(Context context, String realPath, String crtContainerId) {
        // The appended "/" makes each prefix test match whole directory names. With data dir
        // "/data/user/0/pkg", the path "/data/user/0/pkg2/x" fails because "/data/user/0/pkg2/x/"
        // does not start with "/data/user/0/pkg/", while the root itself passes. Roots are tried
        // in the order data dir, external app dir, public dir, the first match wins, and no match
        // throws IllegalArgumentException. Example: "/data/user/0/pkg/files/a.jpg" with id "c1"
        // becomes "/internal_private_c1/files/a.jpg".
        String pathWithSlash = (realPath + "/");
        String dataPath = context.getDataDir().getAbsolutePath();
        // The external private root is the parent of the external files dir, one level above it.
        String sdCardPath = context.getExternalFilesDir(null).getParent();
        // This stays null until createPublicSyncDirectory has run for this container, and a null
        // value skips the public branch.
        String publicPath = sContainersOfPublicSyncDir.get(crtContainerId);
        if (pathWithSlash.startsWith(dataPath + "/")) {
            realPath = realPath.replaceFirst(dataPath, ROOT_INTERNAL_PRIVATE_PATH + crtContainerId);
        } else if (sdCardPath != null && pathWithSlash.startsWith(sdCardPath + "/")) {
            realPath = realPath.replaceFirst(sdCardPath, ROOT_EXTERNAL_PRIVATE_PATH + crtContainerId);
        } else if (publicPath != null && pathWithSlash.startsWith(publicPath + "/")) {
            realPath = realPath.replaceFirst(publicPath, ROOT_EXTERNAL_PUBLIC_PATH + crtContainerId);
        } else {
            throw new IllegalArgumentException(("ERROR:--> convert real path to specified path error , invalid path = " + realPath));
        }
        return realPath;
    }

    public static String convertSpecifiedPathToRealPath(Context context, String specifiedPath, String crtContainerId) {
        // Inverse of convertRealPathToSpecifiedPath, using the same trailing-slash prefix tests,
        // so "/internal_private_c1/files/a.jpg" maps back to the data dir followed by
        // "/files/a.jpg". For a public path whose container has no registered directory,
        // requireNonNull throws NullPointerException rather than the IllegalArgumentException used
        // for unknown prefixes.
        String pathWithSlash = (specifiedPath + "/");
        if (pathWithSlash.startsWith(ROOT_INTERNAL_PRIVATE_PATH + crtContainerId + "/")) {
            specifiedPath = specifiedPath.replaceFirst((ROOT_INTERNAL_PRIVATE_PATH + crtContainerId),
                    context.getDataDir().getAbsolutePath());
        } else if (pathWithSlash.startsWith(ROOT_EXTERNAL_PRIVATE_PATH + crtContainerId + "/")) {
            specifiedPath = specifiedPath.replaceFirst((ROOT_EXTERNAL_PRIVATE_PATH + crtContainerId),
                    Objects.requireNonNull(context.getExternalFilesDir(null).getParent()));
        } else if (pathWithSlash.startsWith(ROOT_EXTERNAL_PUBLIC_PATH + crtContainerId + "/")) {
            specifiedPath = specifiedPath.replaceFirst((ROOT_EXTERNAL_PUBLIC_PATH + crtContainerId),
                    Objects.requireNonNull(sContainersOfPublicSyncDir.get(crtContainerId)));
        } else {
            throw new IllegalArgumentException(("ERROR:--> convert specified path to real path error , invalid path = " + specifiedPath));
        }
        return specifiedPath;
    }

    public static void operateOnLocalFileInfoIfChanged(Context context,
                                                       boolean isDisconnect,
                                                       String crtContainerId,
                                                       String realPath,
                                                       String source) {
        File file = new File(realPath);
        // Missing files, directories and zero-length files only produce a log line.
        if (!file.exists() || file.isDirectory() || file.length() == 0) {
            CKLogger.d(TAG, new StringBuilder("operate close write file is dir or not exist " +
                            "or length is null , path = ").append(realPath)
                    .append(" , from container id and source = ").append(crtContainerId).append(" , ").append(source).toString());
            return;
        }
        // These two steps run outside the try. An IllegalArgumentException for a path under none
        // of the three roots therefore reaches the caller, while failures after them are only
        // logged.
        String specifiedPath = convertRealPathToSpecifiedPath(context, realPath, crtContainerId);
        SyncTotalFileInfo totalFileInfo = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(crtContainerId).queryTotalInfoBySpecifiedPath(specifiedPath);

        try {
            // With no record the file is inserted as local-only, and the early return skips
            // cancelSyncTaskIfNeed.
            if (totalFileInfo == null) {
                CKLogger.d(TAG, source + "--> operate close write file : start insert only storage locally file = " + realPath +
                        " , success to database = " + FileOperationUtils.insertFileInfoOnlyStorageLocalByAbsPath(context, crtContainerId, realPath) +
                        " , from container id = " + crtContainerId);
                return;
            }

            long lastModifyTime = file.lastModified();
            long crtFileLength = file.length();
            SyncCloudFileInfo cloudFileInfo = totalFileInfo.cloudFileInfo;
            SyncLocalFileInfo localFileInfo = totalFileInfo.localFileInfo;
            SyncTargetInfo targetFileInfo = totalFileInfo.targetFileInfo;

            // Hashing is skipped unless the stored modify time or size differs from the file, the
            // stored status is DELETE, or isDisconnect is set. An unchanged file goes straight to
            // cancelSyncTaskIfNeed.
            if (cloudFileInfo != null && localFileInfo != null) {
                //已经同步后状态，本地文件被修改，重新计算sha1
                if (localFileInfo.getModifyTime() != lastModifyTime || localFileInfo.getSize() != crtFileLength
                        || localFileInfo.getStatus().equals(LocalStatus.DELETE.toString()) || isDisconnect) {
                    String crtFileSha1 = Encode.SHA1Encode(file);
                    CKLogger.d(TAG, source + "--> operate close write file : cloud and local all exist = " + totalFileInfo +
                            " --> new sha1 = " + crtFileSha1);
                    // There is no conflict when the new hash matches the cloud hash or the target
                    // sync hash, or when the target and cloud hashes already agree. That last case
                    // holds whatever the new hash is, and then only the local hash is stored.
                    if (crtFileSha1.equals(cloudFileInfo.sha1) || (crtFileSha1.equals(targetFileInfo.getTargetSyncSha1()))
                            || targetFileInfo.getTargetSyncSha1().equals(cloudFileInfo.sha1)) {
                        // local sha1 == cloud sha1 and not need to upload
                        CKLogger.d(TAG, source + "--> operate close write file :only update local sha1!");
                        updateLocalSha1(file, specifiedPath, crtFileSha1, crtContainerId);
                    } else {
                        CKLogger.d(TAG, source + "-->  operate close write file : conflicts sha1!");
                        // The in-memory record gets the new hash and INIT status before it is
                        // handed to resolveSHA1ConflictsForFiles; nothing here writes it to the
                        // database.
                        totalFileInfo.localFileInfo.setSha1(crtFileSha1);
                        totalFileInfo.localFileInfo.setStatus(LocalStatus.INIT.toString());
                        SyncManager.resolveSHA1ConflictsForFiles(context, crtContainerId, cloudFileInfo, totalFileInfo);
                    }

                }
            } else if (cloudFileInfo != null) {
                //本地还没有同步，仅仅数据库表中存在，和云端数据进行比较sha1
                String crtFileSha1 = Encode.SHA1Encode(file);
                // In this branch the hash is always computed, without the modify time and size
                // test of the other two branches.
                CKLogger.d(TAG, source + "--> operate close write file : only cloud info = " + totalFileInfo +
                        " --> new sha1 = " + crtFileSha1);
                // An empty parent id returns at once, without cancelSyncTaskIfNeed.
                String parentId = FileOperationUtils.getFileParentIdByAbsPath(context, crtContainerId, realPath);
                if (TextUtils.isEmpty(parentId)) {
                    return;
                }
                // A parent id that differs from the cloud's or contains "LOCAL" throws
                // IllegalArgumentException, which the catch below logs instead of passing on.
                if (!parentId.equals(cloudFileInfo.parentId) || parentId.contains("LOCAL")) {
                    CKLogger.e(TAG, source + "--> local parent id must equals cloud parent id ! file path = " + realPath);
                    throw new IllegalArgumentException("ERROR:--> local parent id must equals cloud parent id !");
                }

                if (crtFileSha1.equals(cloudFileInfo.sha1)) {
                    // local sha1 == cloud sha1 and not need to upload
                    CKLogger.d(TAG, source + "--> operate close write file : only cloud info but local has same sha1!");
                    // When the hashes match, local data is written onto the cloud record, keyed by
                    // its id.
                    insertLocalSha1WithUnSync(file, cloudFileInfo, crtFileSha1, specifiedPath, crtContainerId);
                } else {
                    CKLogger.d(TAG, source + "--> operate close write file : only cloud info but conflicts!");
                    SyncManager.operateOnLocalSha1ConflictsForFiles(context, crtContainerId, cloudFileInfo,
                            cloudFileInfo.id, file, crtFileSha1, specifiedPath);
                }
            } else {
                //仅有本地信息，文件被修改时重新计算sha1并更新数据库
                if (localFileInfo.getModifyTime() != lastModifyTime || localFileInfo.getSize() != crtFileLength
                        || localFileInfo.getStatus().equals(LocalStatus.DELETE.toString()) || isDisconnect) {
                    // Same change test as the synced branch, but the new hash is stored with no
                    // cloud comparison.
                    String crtFileSha1 = Encode.SHA1Encode(file);
                    CKLogger.d(TAG, source + "--> operate close write file : only local info = " + totalFileInfo +
                            " --> new sha1 = " + crtFileSha1);
                    updateLocalSha1(file, specifiedPath, crtFileSha1, crtContainerId);
                }
            }
            // Reached after each branch that does not return early, whether or not anything was
            // hashed or written.
            SyncTaskManager.cancelSyncTaskIfNeed(totalFileInfo);
        } catch (Exception e) {
            // Any exception in the try, the thrown IllegalArgumentException included, ends here
            // with the same log text.
            CKLogger.e(TAG, "ERROR: get local file sha1 null " + e);
        }
    }

    /**
     * Both callers pass the specified path as realPath, and it serves as the key for
     * updateLocalFileByAbsPath. The record built here carries only size, modify time, new hash and
     * INIT status; its four leading string fields are empty.
     */
    private static void updateLocalSha1(File file, String realPath, String crtFileSha1, String crtContainerId) {
        SyncLocalFileInfo localFileInfo = new SyncLocalFileInfo("", "",
                "", "", file.length(), file.lastModified(), crtFileSha1, 0L, LocalStatus.INIT.toString(),
                1);
        boolean success = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(crtContainerId).updateLocalFileByAbsPath(realPath, localFileInfo);
        CKLogger.d(TAG, "update local file with already sync from observer to database = " +
                file.getAbsolutePath() + " , success to database = " + success + " , from container id = " + crtContainerId);
    }

    private static void insertLocalSha1WithUnSync(File file,
                                                  SyncCloudFileInfo cloudFileInfo,
                                                  String fileSha1,
                                                  String specifiedPath,
                                                  String fromContainerId) {
        // Unlike updateLocalSha1, this builds a full local record and writes it against the cloud
        // file id. Its parent id comes from the cloud record, its path is the specified path, and
        // its name and extension come from the file.
        String type = getFileExtension(file.getAbsolutePath());
        SyncLocalFileInfo localFileInfo = new SyncLocalFileInfo(cloudFileInfo.parentId,
                specifiedPath, file.getName(), type, file.length(), file.lastModified(),
                fileSha1, 0L, LocalStatus.INIT.toString(), 1);
        boolean success = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(fromContainerId).updateLocalTargetInfoByFileId(cloudFileInfo.id,
                localFileInfo, cloudFileInfo, true);
        CKLogger.d(TAG, "update local file with unSync from observer to database = " +
                file.getAbsolutePath() + " , success to database = " + success + " , from container id = " + fromContainerId);
    }

    /**
     * Get the file extension without dot of given path(e.g. 'jpg').
     *
     * @param path the given path.
     * @return the file extension of given path, empty string if there have no file extension.
     */
    public static String getFileExtension(String path) {
        // The directory part is cut first, so a dot in a folder name never counts: "/d.x/readme"
        // gives "", "/d/a.tar.gz" gives "gz", "/d/a." gives "", and ".hidden" gives "hidden".
        int slashIndex;
        if ((slashIndex = path.lastIndexOf('/')) != -1) {
            path = path.substring(slashIndex + 1);
        }

        int dotIndex;
        if ((dotIndex = path.lastIndexOf('.')) >= 0) {
            return path.substring(dotIndex + 1);
        }
        return "";
    }

    /**
     * Rejects relative files with IllegalArgumentException before any stat call is made.
     */
    private static void ensureAbsolute(File file) {
        if (!file.isAbsolute()) {
            throw new IllegalArgumentException("ERROR:--> only accept absolute path");
        }
    }

    /**
     * Returns true only when stat fails with one of the two errno values checked below. A
     * successful stat or any other errno, such as a permission error, yields false, so a path that
     * cannot be examined is not reported as missing.
     */
    public static boolean reliableNotExists(File file) {
        ensureAbsolute(file);

        try {
            // Os.stat() throws an ErrnoException when the path cannot be stat'ed;
            // ENOENT (2) or ENOTDIR (20) means the file does not exist.
            Os.stat(file.getPath());
        } catch (ErrnoException e) {
            return 2 == e.errno || 20 == e.errno;
        }

        return false;
    }

    /**
     * Deletes depth-first and ignores the children's results. The return value reflects only the
     * final delete of file itself, which fails for a directory that still has entries.
     */
    public static boolean deleteFileOrDirectory(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    deleteFileOrDirectory(subFile);
                }
            }
        }
        return file.delete();
    }

    public static String obtainFileImei(Context context, FileUploadInfo info) {
        String fileExtension = FileHelper.getFileExt(info.getName());
        String mimeType = MimeUtils.guessMimeTypeFromExtension(fileExtension);
        if (mimeType.equals("*/*")) {
            mimeType = MimeUtils.getMimeTypeFromMediaDatabase(context, info.filePath);
            if (TextUtils.equals(mimeType, "application/octet-stream")) {
                // .vob (MPEG-2 video container file)
                if (!TextUtils.equals(fileExtension, "vob")) {
                    mimeType = "*/*";
                }
            }
        }
        return mimeType;
    }

    /**
     * Looks up the record at this path. If one is found, it collects the file ids under it via its
     * localFileId and passes them, with the record, to updateMoveFromInfoByTotalInfo; with no
     * record it only logs. Paths outside the three roots throw IllegalArgumentException from the
     * conversion.
     */
    public static void operateMoveFromData(Context context, String crtContainerId, String realPath) {
        String specifiedPath = convertRealPathToSpecifiedPath(context, realPath, crtContainerId);
        SyncTotalFileInfo totalFileInfo = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(crtContainerId).queryTotalInfoBySpecifiedPath(specifiedPath);
        CKLogger.d(TAG, "operate move from data , total info = " + totalFileInfo);
        if (totalFileInfo != null) {
            List<String> fileIds = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(crtContainerId).queryAllFileIdUnderSpecPathByParentId(totalFileInfo.localFileId);
            FileSyncOperationManager.getOperation()
                    .getDatabaseManagerByContainer(crtContainerId).updateMoveFromInfoByTotalInfo(fileIds, totalFileInfo);
        }
    }

    public static long getCreateTime(File file) throws IOException {
        // A missing path or anything that is not a regular file, such as a directory, is refused
        // with IOException.
        if (!file.exists() || !file.isFile()) {
            throw new IOException("ERROR:--> " + file.getName() + " file info error.");
        }

        // Fall back to the last modified time if the creation time can't be read.
        try {
            BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            FileTime time = attributes.creationTime();
            CKLogger.i(TAG, "create time:" + time.toMillis());
            return time.toMillis();
        } catch (IOException e) {
            CKLogger.i("getCreateTime", "Get file create time error");
            long time = file.lastModified();
            CKLogger.i(TAG, "last modify time:" + time);
            return time;
        }
    }
}
