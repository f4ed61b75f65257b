/*
 * Reconciles one container's sync database with what is on disk under a set of watched
 * directories. scanLocalFilesAndFolders checks every watched path, reconciles folder records, then
 * file records, then has FileOperationUtils purge unsynced and synced records in delete status.
 * Each reconcile step loads stored paths, splits them into those inside and outside the watched
 * directories, compares the inside set with a fresh disk listing, and inserts, updates, marks or
 * removes records through SyncFileUtils and the container's database manager. A volatile flag
 * tells other threads whether a scan is running.
 */
package com.xiaomi.cloudkit.filesync.util;

import android.content.Context;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.LocalStatus;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

public class FilesScannerUtils {

    public static final String BASE_TAG = "CloudkitLog_";
    public static final String TAG = BASE_TAG + "FilesScannerUtils";

    /**
     * Set when a scan starts and cleared in its finally block; volatile so getScanningStatus sees
     * the latest value from any thread.
     */
    private static volatile boolean scanning = false;

    public static boolean getScanningStatus() {
        return scanning;
    }

    /**
     * True only when one path lies strictly below the other on a segment boundary: "/x/a/b" and
     * "/x/a" match, "/x/ab" and "/x/a" do not, and equal paths give false.
     */
    private static boolean isParentOrChildFolderPath(String folderPath, String dirPath) {
        return folderPath.startsWith(dirPath + "/")
                || dirPath.startsWith(folderPath.concat("/"));
    }

    /**
     * Pairs each path with its depth below szBaseDir. Paths are expected to begin with szBaseDir
     * plus "/" and at least one more character, since the substring strips exactly that many
     * characters. Example: base "/r", path "/r/a/b" leaves "a/b", two parts, so level 1; "/r/a" is
     * level 0.
     */
    public static List<Map.Entry<String, Integer>> getAllLocalFoldersLevels(List<String> scanDirPath
            , String szBaseDir) {
        List<Map.Entry<String, Integer>> folderLevels = new ArrayList<>();
        for (String absPath : scanDirPath) {

            // 如果目录绝对路径不包含基目录，直接说明不符合基本逻辑，抛出异常

            if (!absPath.contains(szBaseDir)) {

                throw new IllegalArgumentException("folder path "
                        + "do not contains root path = " + absPath + " , " + szBaseDir);

            }

            // 首先要去掉基目录路径，否则路径层级会认为多出一层

            String replaced = absPath.substring(szBaseDir.length() + 1);

            // 使用 "/" 分割路径

            String[] split = replaced.split("/");

            folderLevels.add(new AbstractMap.SimpleEntry<>(absPath, split.length - 1));

        }
        // 按照文件夹 level 对所有文件夹进行排序

        folderLevels.sort(Map.Entry.comparingByValue());
        // The list was sorted with List.sort, which is stable, so paths at the same level keep
        // their input order.
        return folderLevels;
    }


    // 首先要进行参数检查，扫描路径必须是存在的目录

    public static void scanLocalFilesAndFolders(Context context
            , String containerId, List<String> scanDirPath) {

        // Raised before validation so it is set even when a bad path throws; the finally below
        // always lowers it again.
        scanning = true;
        try {

        // Every path is checked before any database work, so one invalid path aborts the scan with
        // nothing changed.
        for (String dirPath : scanDirPath) {

            File dir = new File(dirPath);

            if (!dir.isDirectory() || !dir.exists()) {

                throw new IllegalArgumentException("must scan dir "
                        + "path or exist = " + dirPath + " ");

            }

        }

        CKLogger.d(TAG, "start scan local dir path = " + scanDirPath
                + " , from container id = " + containerId);

        CKLogger.d(TAG, "----------------------------------------------  start scan local  ----------------------------------------------");

        // Folders are reconciled before files, and both before the delete-status purges, so the
        // purges run after both steps have marked records.
        scanLocalFoldersToOperateDatabase(context, containerId, scanDirPath);

        scanLocalFilesToOperateDatabase(context, containerId, scanDirPath);

        scanUnSyncedInfoWithDeleteStatus(containerId);

        scanSyncedInfoWithDeleteStatus(containerId);

        // 延迟 5 秒执行一个空任务

        Timer timer = new Timer();

        // The task only cancels its own Timer, ending the timer thread about five seconds later;
        // the scan does not wait for it.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // nothing else to do; release the timer thread
                timer.cancel();
            }
        };

        long delay = 5000;

        timer.schedule(task, delay);

        } finally {
            // Cleared as soon as the steps above return or throw. The scheduled timer task does not hold it.
            scanning = false;
        }

        // Logged after the finally block, so scanning is already false here, and this line is
        // skipped when any step throws.
        CKLogger.d(TAG, "----------------------------------------------  end scan local  ----------------------------------------------");
    }

    /**
     * Stored files under a watched directory but missing on disk get local status DELETE, stored
     * files outside every watched directory go to operateOutsideObserverFileInfoByAbsPath, and
     * each syncable disk file goes through operateOnLocalFileInfoIfChanged.
     */
    private static void scanLocalFilesToOperateDatabase(Context context
            , String containerId, List<String> scanDirPath) {

        // 首先从数据库获取所有存储的物理路径文件，然后根据条件判断并分出，在观察者内文件与非观察者内文件两个 Set 集合

        Set<String> fileSet = FileSyncOperationManager
                .getOperation().getDatabaseManagerByContainer(containerId)
                .queryAllLocalFilesAbsPath().keySet();

        // Element 0 is the stored key set itself, reduced in place to paths under a watched
        // directory; element 1 is a new set of the rest.
        List<Set<String>> separatePaths = separateAndObtainOutsideObserverFilePaths(fileSet, scanDirPath);

        Set<String> limitDirPaths = separatePaths.get(0);

        Set<String> outDirPaths = separatePaths.get(1);

        Set<String> localFileSet = FileOperationUtils.getAllLocalFiles(scanDirPath);

        // Not-syncable files skip the change check; one that also has a stored record under a
        // watched directory stays in limitDirPaths below and is marked deleted.
        localFileSet.removeAll(SyncFileUtils.getNotSyncableSetPaths(context));

        // 如果本地文件集合中存在与数据库中不同的文件，表明文件变更了

        for (String localFilePath : localFileSet) {

            SyncFileUtils.operateOnLocalFileInfoIfChanged(context, false, containerId, localFilePath, "SCANNER");

        }

        limitDirPaths.removeAll(localFileSet);

        for (String localFilePath : limitDirPaths) {

            // Database calls take the path form returned by convertRealPathToSpecifiedPath, not
            // the raw disk path.
            String result = SyncFileUtils.convertRealPathToSpecifiedPath(context, localFilePath, containerId);

            // The database update runs inside this log message, so it must be kept if the logging
            // is changed.
            CKLogger.d(TAG, "start mark local file status to delete " +
                    "= " + localFilePath + " ,delete = "
                    + FileSyncOperationManager
                    .getOperation().getDatabaseManagerByContainer(containerId).
                    operateAlreadyDeleteFileInfoByAbsPath("local_status",
                            LocalStatus.DELETE.toString(),
                            result) + " , from container id = " + containerId);

        }

        for (String localFilePath : outDirPaths) {

            CKLogger.d(TAG, "start remove file record to database = " + localFilePath
                    + " , from container id = " + containerId);

            String realPath = SyncFileUtils
                    .convertRealPathToSpecifiedPath(context, localFilePath, containerId);

            FileSyncOperationManager
                    .getOperation()
                    .getDatabaseManagerByContainer(containerId)
                    .operateOutsideObserverFileInfoByAbsPath(realPath);

        }

    }

    /**
     * Disk folders without a stored record are inserted as stored only locally, stored folders
     * missing from disk go to operateMoveFromData, and stored folders outside every watched
     * directory have their records removed.
     */
    private static void scanLocalFoldersToOperateDatabase(Context context, String containerId
            , List<String> scanDirPath) {

        Set<String> dbLocalFolder =
                FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(containerId).queryAllLocalFoldersAbsPath();

        List<Set<String>> separatePaths = separateAndObtainOutsideOfObserverFolderPaths(dbLocalFolder, scanDirPath);

        Set<String> limitDirPaths = separatePaths.get(0);

        Set<String> outDirPaths = separatePaths.get(1);

        // 这些文件夹都是来自于本地的文件夹路径

        Set<String> localFolderSet = FileOperationUtils.getAllLocalFolders(scanDirPath);

        for (String localFolderPath: localFolderSet) {

            // limitDirPaths holds stored folders that are watched directories or lie below one, so
            // only folders without such a record are inserted.
            if (!limitDirPaths.contains(localFolderPath)) {

                CKLogger.d(TAG, "start insert only storage locally folder " +
                        ",insert path = " + localFolderPath + " , from container id = " + containerId);

                FileOperationUtils.insertFolderInfoOnlyStorageLocalByAbsPath(context, containerId,
                        SyncFileUtils.convertRealPathToSpecifiedPath(context, localFolderPath, containerId));

            }

        }

        // Ancestors of watched directories were dropped during separation, so they are never
        // treated as missing here.
        limitDirPaths.removeAll(localFolderSet);

        // 数据库中有但本地没有的路径

        for (String localFolderPath: limitDirPaths) {

            // Gets the raw disk path, unlike the insert and removal calls, which convert it first.
            SyncFileUtils.operateMoveFromData(context, containerId, localFolderPath);

            CKLogger.d(TAG, "start mark local folder status to delete " +
                    "= " + localFolderPath + " , from container id = " + containerId);

        }

        // 不在观察目录内的路径，删除数据库中的文件夹记录

        for (String outOfLocalFolderPath: outDirPaths) {

            CKLogger.d(TAG, "start remove folder record to database = " + outOfLocalFolderPath
                    + " , from container id = " + containerId);

            String specifiedPath = SyncFileUtils
                    .convertRealPathToSpecifiedPath(context, outOfLocalFolderPath, containerId);

            FileSyncOperationManager
                    .getOperation()
                    .getDatabaseManagerByContainer(containerId)
                    .operateOutsideObserverFolderInfoByAbsPath(specifiedPath);

        }

    }


    private static void scanSyncedInfoWithDeleteStatus(String containerId) {

        FileOperationUtils.deleteSyncedInfoWithDeleteStatus(containerId);

    }

    private static void scanUnSyncedInfoWithDeleteStatus(String containerId) {

        FileOperationUtils.deleteUnSyncedInfoWithDeleteStatus(containerId);

    }

    /**
     * Keeps paths starting with a watched directory plus "/": with "/s/A" watched, "/s/A/x.txt"
     * stays and "/s/AB/x.txt" moves to the outside set. The given set is modified and returned as
     * element 0.
     */
    private static List<Set<String>> separateAndObtainOutsideObserverFilePaths(Set<String> allFilePath
            , List<String> scanDirPath) {

        List<Set<String>> separatePaths = new ArrayList<>();

        Set<String> outDirPaths = new HashSet<>();
        l1: for (String filePath: allFilePath) {

            for (String dirPath: scanDirPath) {

                if (filePath.startsWith(dirPath + "/")) {

                    continue l1;
                }

            }

            outDirPaths.add(filePath);
        }

        allFilePath.removeAll(outDirPaths);

        separatePaths.add(allFilePath);

        separatePaths.add(outDirPaths);

        return separatePaths;

    }

    /**
     * Exact watched directories are set aside first, because isParentOrChildFolderPath is false
     * for equal paths, and added back at the end. Ancestors of a watched directory are dropped
     * from both results. Example: watched "/s/A", stored {"/s", "/s/A", "/s/A/b", "/t"} gives
     * [{"/s/A/b", "/s/A"}, {"/t"}]. The input set is modified and returned.
     */
    private static List<Set<String>> separateAndObtainOutsideOfObserverFolderPaths(Set<String> allFolderPaths
            , List<String> scanDirPaths) {

        Set<String> inAndEquals = allFolderPaths.stream().filter(scanDirPaths::contains).collect(Collectors.toSet());

        allFolderPaths.removeAll(inAndEquals);

        List<Set<String>> separatePaths = new ArrayList<>();

        Set<String> outDirPaths = new HashSet<>();

        Set<String> removeDirPaths = new HashSet<>();

        l1: for (String folderPath: allFolderPaths) {

            for (String dirPath: scanDirPaths) {

                if (isParentOrChildFolderPath(folderPath, dirPath)) {

                    // Related and shorter means this folder is an ancestor of dirPath.
                    if (folderPath.length() < dirPath.length()) {

                        // 是 scanDirPath 的父目录列表，应该移除

                        removeDirPaths.add(folderPath);

                    }

                    continue l1;

                }

            }

            outDirPaths.add(folderPath);

        }

        allFolderPaths.removeAll(outDirPaths);

        allFolderPaths.removeAll(removeDirPaths);

        allFolderPaths.addAll(inAndEquals);

        separatePaths.add(allFolderPaths);

        separatePaths.add(outDirPaths);

        return separatePaths;
    }

    public static void syncAllLocalFolders(List<String> scanDirPath, String containerId) {

        String paths1 = "/storage/emulated/0/Documents/Cloudkit/a";
        String paths2 = "/storage/emulated/0/Documents/Cloudkit/a/a/ad/c/a/c/a";
        String paths3 = "/storage/emulated/0/Documents/Cloudkit/a/a/ad/c/a/c/a";
        String paths4 = "/storage/emulated/0/Documents/Cloudkit/ab";
        String paths5 = "/storage/emulated/0/Documents/Cloudkit/a123123";
        String paths6 = "/storage/emulated/0/Documents/Cloudkit/a/c/s";
        String paths7 = "/storage/emulated/0/Documents/Cloudkit/a/s";
        String paths8 = "/storage/emulated/0/Documents/Cloudkit/a/s";
        String paths9 = "/storage/emulated/0/Documents/Cloudkit/a/s";
        String paths10 = "/storage/emulated/0/Documents/Cloudkit/a/s";
        String paths11 = "/storage/emulated/0/Documents/Cloudkit/a/s";
        String paths12 = "/storage/emulated/0/Documents/Cloudkit/a/s";
        String paths13 = "/storage/emulated/0/Documents/Cloudkit/a/s/a";
        String paths14 = "/storage/emulated/0/Documents/Cloudkit/12";
        String paths15 = "/storage/emulated/0/Documents/Cloudkit/a";
        String paths16 = "/storage/emulated/0/Documents/Cloudkit/16/a/a/a/a/a/a/a/a/a/a/a";
        String paths17 = "/storage/emulated/0/Documents/Cloudkit/a/a/ad/c/a/c/a";
        List<String> paths = Arrays.asList(
            paths1,
            paths3,
            paths2,
            paths4,
            paths5,
            paths6,
            paths7,
            paths8,
            paths9,
            paths10,
            paths11,
            paths12,
            paths13,
            paths14,
            paths15,
            paths16,
            paths17
        );

        // containerId serves as the base directory, so each listed path must contain it or
        // getAllLocalFoldersLevels throws.
        List<Map.Entry<String, Integer>> folderLevels = getAllLocalFoldersLevels(paths, containerId);

        for (Map.Entry<String, Integer> pair : folderLevels) {
            CKLogger.d("123123", "Folder: " + pair.getKey() +  ", Level: " + pair.getValue());
        }


    }

}
