/*
 * Watches one container's directories recursively and turns file system events into updates of the
 * sync database. startObserving walks each root on a background HandlerThread. observeDirectory
 * attaches a FileDataObserver to every directory, keyed by absolute path in mObservers. Each event
 * is first filtered by the not-syncable list and by one-shot skips set through
 * setSkipObserverPath. Then new directories gain watches and rows, moved or deleted directories
 * lose watches, and file changes go to SyncFileUtils. Create, delete, move and close-write events
 * that reach the end then schedule a sync task for the container.
 */
package com.xiaomi.cloudkit.filesync.observer;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.infos.LocalStatus;
import com.xiaomi.cloudkit.filesync.infos.SyncTotalFileInfo;
import com.xiaomi.cloudkit.filesync.util.FileOperationUtils;
import com.xiaomi.cloudkit.filesync.util.FileSyncOperationManager;
import com.xiaomi.cloudkit.filesync.util.ResettableTimerTask;
import com.xiaomi.cloudkit.filesync.util.SyncFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FileObserverManager {

    private static final String TAG = "CloudkitLog_FileObserverManager";

    /**
     * onEvent schedules a sync task only after these events, so MOVE_SELF and the unhandled events
     * never trigger one.
     */
    private static final List<Integer> sEventsOfObserver = new ArrayList<>();

    static {
        sEventsOfObserver.add(FileObserver.CREATE);
        sEventsOfObserver.add(FileObserver.DELETE);
        sEventsOfObserver.add(FileObserver.MOVED_TO);
        sEventsOfObserver.add(FileObserver.MOVED_FROM);
        sEventsOfObserver.add(FileObserver.CLOSE_WRITE);
    }

    public static final String KEY_IS_SCANNING = "scanning";

    public static final String KEY_IS_SYNCING_META = "sync";

    public static final String METHOD_GET_SCANNING_STATUS = "is_scanning";
    private static final String SCANNING_STATUS_URI = "content://%s.filesync.provider";
    private final String mContainerId;

    private Handler mHandle;

    private final Context mContext;

    /**
     * The key check in observeDirectory keeps one observer per absolute directory path, and
     * stopObserving finds whole subtrees by path prefix.
     */
    private final Map<String, FileObserverBase> mObservers = new ConcurrentHashMap<>();
    /**
     * One-shot skips map a full child path (root + "/" + name) to the event constants to ignore
     * once for it. onEvent uses up the entries and drops the key when its set is empty.
     */
    private final Map<String, Set<Integer>> mSkipObserverPaths = new ConcurrentHashMap<>();

    private final HandlerThread mHandlerThread = new HandlerThread("file_sync_thread");

    public FileObserverManager(Context context, String containerId) {
        this.mContext = context;
        this.mContainerId = containerId;
    }

    public class FileDataObserver extends FileObserverBase {

        private final String mRootPath;

        public FileDataObserver(File file, int mask){
            super(file, mask);
            this.mRootPath = file.getAbsolutePath();
        }

        public FileDataObserver(String path) {
            super(path);
            this.mRootPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            Set<String> allNotSyncablePaths = SyncFileUtils.getNotSyncableSetPaths(mContext);
            // Paths are built as root plus "/" plus the event's child name, so entries in the
            // not-syncable set must be absolute paths in that form.
            if(allNotSyncablePaths.contains(mRootPath + "/" + path)){
                CKLogger.d(TAG, "not syncable file = " + mRootPath + "/" + path);
                // 如果是不需要同步的文件，就直接跳过
                return;
            }
            File file;
            // Masks off high flag bits, such as the directory bit, so the switch and the skip sets
            // see the bare event: CREATE with the directory flag (0x40000100) becomes CREATE
            // (0x100).
            int realEvent = event & FileObserver.ALL_EVENTS;
            Set<Integer> eventsObservers = mSkipObserverPaths.get(mRootPath + "/" + path);
            boolean skipped = false;
            if (eventsObservers != null) {
                // The registered set is changed here on the observer thread, so access locks on
                // the set itself. remove(key, value) drops the entry only if it still maps to this
                // same set. Example: skips {CLOSE_WRITE, MOVED_TO} for /r/a.txt swallow the next
                // CLOSE_WRITE, then the next MOVED_TO. After that the key is gone and later events
                // go through.
                synchronized (eventsObservers) {
                    skipped = eventsObservers.remove(realEvent);
                    if (skipped && eventsObservers.isEmpty()) {
                        mSkipObserverPaths.remove(mRootPath + "/" + path, eventsObservers);
                    }
                }
            }
            if (skipped) {
                CKLogger.d(TAG, "skip this observer = " + mRootPath + "/" + path + " , observer mask = " + realEvent);
                return;
            }

            switch (realEvent) {
                case FileObserver.CREATE:
                    CKLogger.d(TAG, "OBSERVER -->  new file create: " + mRootPath + "/" + path + " , parent path = " + mRootPath + " , from container id = " + mContainerId);
                    if (path != null) {
                        file = new File(mRootPath, path);
                        if(file.exists()) {
                            if (file.isDirectory()) {
                                // The new directory and any subdirectories already inside it are
                                // watched before its folders are added to the database.
                                observeDirectory(file);
                                insertNewFolderToDatabase(file.getAbsolutePath(), "CREATE");
                            } else if(file.isFile()){
                                // A new regular file is left to its CLOSE_WRITE event; returning
                                // here also skips scheduling a sync task.
                                return;
                            }
                        }
                    }
                    break;
                case FileObserver.MOVED_FROM:
                    CKLogger.d(TAG, "OBSERVER -->  file move from: " + mRootPath + "/" + path + " , parent path = " + mRootPath + " , from container id = " + mContainerId);
                    if (path != null) {
                        file = new File(mRootPath, path);
                        // The moved-away entry no longer exists at this path, so whether it was a
                        // directory is judged from the event's directory flag. A directory's
                        // watch and all nested watches are removed.
                        if(preInspectionDir(event)) {
                            stopObserving(file);
                        }
                        SyncFileUtils.operateMoveFromData(mContext, mContainerId, file.getAbsolutePath());
                    }
                    break;
                case FileObserver.MOVED_TO:
                    CKLogger.d(TAG, "OBSERVER -->  file move to: " + mRootPath + "/" + path + " , parent path = " + mRootPath + " , from container id = " + mContainerId);
                    if(path == null) {
                        path = mRootPath;
                    }
                    file = new File(mRootPath, path);
                    if (file.exists()) {
                        // A moved-in directory gets watches for its subtree and rows for its
                        // folders. insertNewFileToDatabase then adds every file under it, and a
                        // moved-in regular file goes straight there.
                        if (file.isDirectory()) {
                            observeDirectory(file);
                            insertNewFolderToDatabase(file.getAbsolutePath(), "MOVED_TO");
                        }
                        insertNewFileToDatabase(file.getAbsolutePath(), "MOVED_TO");
                    }
                    break;
                case FileObserver.CLOSE_WRITE:
                    CKLogger.d(TAG, "OBSERVER -->  file close write: " + mRootPath + "/" + path + " , parent path = " + mRootPath + " , from container id = " + mContainerId);
                    SyncFileUtils.operateOnLocalFileInfoIfChanged(mContext, false, mContainerId, mRootPath + "/" + path, "OBSERVER");
                    break;
                case FileObserver.DELETE:
                    CKLogger.d(TAG, "OBSERVER -->  file delete: " + mRootPath + "/" + path + " , parent path = " + mRootPath + " , from container id = " + mContainerId);
                    if (path != null) {
                        file = new File(mRootPath, path);
                        // Unlike MOVED_FROM, only the watch keyed by this exact path is dropped,
                        // not those of nested directories.
                        if(preInspectionDir(event)) {
                            stopObservingForDelete(file);
                        }
                        SyncFileUtils.operateMoveFromData(mContext, mContainerId, file.getAbsolutePath());
                    }
                    break;
                case FileObserver.MOVE_SELF:
                    CKLogger.d(TAG, "OBSERVER -->  file move self: " + mRootPath + "/" + path + " , parent path = " + mRootPath + " , from container id = " + mContainerId);
                    break;
                default:
                    break;
            }

            if (sEventsOfObserver.contains(realEvent)) {
                ResettableTimerTask.getInstance().startScheduleSyncTask(mContainerId);
            }

        }

        @Override
        public void startWatching() {
            super.startWatching();
            CKLogger.d(TAG, "file sync observer , start watching : path= " + mRootPath + " , from container id = " + mContainerId);
        }

        @Override
        public void stopWatching() {
            // Stopping routes to stopWatchingForDelete, which detaches every observer sharing this
            // root and stops the shared inner observer; finalize reaches this override as well.
            stopWatchingForDelete();
            CKLogger.d(TAG, "file sync observer , stop watching : path= " + mRootPath + " , from container id = " + mContainerId);
        }
    }

    /**
     * Calls is_scanning on the app's filesync content provider, addressed by package name, and
     * returns true when either the scanning or the meta-sync flag is set. Any failure is logged
     * and reported as false, including a null result bundle that makes getBoolean throw.
     */
    private boolean isScanningOrSyncing() {

        boolean isScanning = false;
        boolean isSyncingMeta = false;

        try {
            Uri uri = Uri.parse(String.format(SCANNING_STATUS_URI, mContext.getPackageName()));
            BaseBundle result = mContext.getContentResolver().call(uri, METHOD_GET_SCANNING_STATUS, null, null);
            isScanning = result.getBoolean(KEY_IS_SCANNING, false);
            isSyncingMeta = result.getBoolean(KEY_IS_SYNCING_META, false);

        } catch (Exception e) {
            CKLogger.e(TAG, "check scanning error = " + e);
        }

        return isScanning || isSyncingMeta;
    }

    /**
     * Synchronized on the manager, so two callers cannot both pass the containsKey check and watch
     * one directory twice. A missing directory is created first. An already-watched directory is
     * skipped together with its subtree; otherwise subdirectories are visited depth-first. A null
     * listing ends the recursion there, after the directory itself is watched.
     */
    private synchronized void observeDirectory(File Directory) {
        if (!Directory.exists()) {
            CKLogger.d(TAG, "create new dir success "+ Directory.mkdirs() + " path= " + Directory.getAbsolutePath());
        }
        if (Directory.isDirectory() && !mObservers.containsKey(Directory.getAbsolutePath())) {
            FileDataObserver FileDataObserver = new FileDataObserver(Directory.getAbsolutePath());
            FileDataObserver.startWatching();
            mObservers.put(Directory.getAbsolutePath(), FileDataObserver);
            File[] f = Directory.listFiles();
            if(f == null){
                return;
            }
            for (File file : f) {
                if (file.isDirectory()) {
                    observeDirectory(file);
                }
            }
        }
    }

    /** inotify marks an event on a directory with IN_ISDIR (0x40000000). */
    private boolean preInspectionDir(int event) {
        return (event & 0x40000000) != 0;
    }

    private void stopObserving(File Directory) {
        HashSet<String> toRemove = new HashSet<>();
        for (String key : mObservers.keySet()) {
            // Adding "/" to both sides matches the directory and everything below it but not a
            // sibling sharing its prefix. For /r/a, the keys /r/a and /r/a/b match while /r/ab
            // does not.
            if ((key + "/").startsWith(Directory.getAbsolutePath() + "/")) {
                FileObserverBase FileObserverBase = mObservers.get(key);
                if (FileObserverBase != null) {
                    FileObserverBase.stopWatching();
                }
                toRemove.add(key);
            }
        }
        for (String key : toRemove) {
            mObservers.remove(key);
        }
    }

    private void stopObservingForDelete(File Directory) {
        FileObserverBase FileObserverBase = mObservers.get(Directory.getAbsolutePath());
        if (FileObserverBase != null) {
            FileObserverBase.stopWatching();
        }
        mObservers.remove(Directory.getAbsolutePath());
    }

    // 将该路径下的所有文件插入数据库
    public void insertNewFileToDatabase(String currentPath, String eventDetails) {
        // Each regular file found under the path, plus the path itself when it is a file, is
        // passed to operateOnLocalFileInfoIfChanged with the tag "MOVE_TO".
        List<String> currentPathList = Collections.singletonList(currentPath);
        Set<String> allNewFiles = FileOperationUtils.getAllLocalFiles(currentPathList);

        File isFile = new File(currentPath);
        if(isFile.isFile()){
            allNewFiles.add(currentPath);
        }

        for (String file : allNewFiles) {
            SyncFileUtils.operateOnLocalFileInfoIfChanged(mContext, false, mContainerId, file, "MOVE_TO");
        }
    }

    // 将该路径下数据库中还没有的文件夹插入数据库
    public void insertNewFolderToDatabase(String currentPath, String eventDetails) {
        List<String> currentPathList = Collections.singletonList(currentPath);
        Set<String> newFolders = FileOperationUtils.getAllLocalFolders(currentPathList);
        for (String folder : newFolders) {
            File fFolder = new File(folder);
            // Zero-length regular files in the folder list are skipped before any database lookup.
            if(fFolder.isFile() && fFolder.length() == 0){
                CKLogger.d(TAG, "file size is null , path =" + folder);
                continue;
            }
            // Lookup uses the container-specific path derived from the real path. A folder with no
            // row gets a local-only folder record; one whose local status is DELETE is only
            // logged.
            String pathMetaInfo = SyncFileUtils.convertRealPathToSpecifiedPath(mContext, folder, mContainerId);
            SyncTotalFileInfo localFolderInfo = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer(mContainerId)
                    .queryTotalInfoBySpecifiedPath(pathMetaInfo);

            if (localFolderInfo == null) {
                FileOperationUtils.insertFolderInfoOnlyStorageLocalByAbsPath(mContext, mContainerId, pathMetaInfo);
                CKLogger.d(TAG, "insert local DIR from observer " + eventDetails + " dir path = " + folder + " , container id = " + mContainerId);
                continue;
            }

            if(localFolderInfo.localFileInfo.getStatus().equals(LocalStatus.DELETE.toString())){
                CKLogger.d(TAG, "folder need to update delete status to cloud , return = " + localFolderInfo);
            }
        }
    }

    /**
     * Replaces any earlier set for the path. The path must be the absolute child path that onEvent
     * builds. Each element must be one bare event constant, such as FileObserver.CLOSE_WRITE,
     * because it is compared with the masked event. onEvent removes elements later, so the set
     * must be mutable.
     */
    public void setSkipObserverPath(String path, Set<Integer> skipMasks) {
        mSkipObserverPaths.put(path, skipMasks);
    }

    public void startObserving(final List<String> baseRootPaths) {
        CKLogger.d(TAG, "start observer sync dir from container id = " + mContainerId + " , all path = " + baseRootPaths);
        // Starting the same HandlerThread twice throws, so this can run only once per manager. The
        // directory walk runs on that thread, while FileObserver delivers events on its own
        // thread.
        mHandlerThread.start();
        mHandle = new Handler(mHandlerThread.getLooper());
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                for (String path : baseRootPaths) {
                    File baseRootDirectory = new File(path);
                    observeDirectory(baseRootDirectory);
                }
            }
        });
    }
}
