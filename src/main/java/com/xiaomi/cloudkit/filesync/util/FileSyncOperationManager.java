/*
 * A process-wide singleton that holds one database manager and one file observer per container id,
 * keyed by the container ids of the observer-path map. init validates the paths, opens the
 * databases, publishes the instance, then starts a one-shot background scan and the observers.
 * getOperation throws until one of the two init methods has run. The static path map is shared by
 * validation, scanning, observing and initPublicSyncDir, which appends to its lists.
 */
package com.xiaomi.cloudkit.filesync.util;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.database.OperateDataBaseManager;
import com.xiaomi.cloudkit.filesync.observer.FileObserverManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class FileSyncOperationManager {
    private static final String TAG = "CloudkitLog_FileSyncOperationManager";
    /**
     * Being volatile lets the unlocked null checks see an instance that was assigned under the
     * class lock, together with the databases created before that assignment.
     */
    private static volatile FileSyncOperationManager sInstance;
    private final Map<String, OperateDataBaseManager> mAllContainersOfDatabase = new HashMap<>();
    private final Map<String, FileObserverManager> mAllContainersOfObserver = new HashMap<>();

    /**
     * Static, and set by whichever init runs first. It holds the caller's map object itself, so
     * entries that initPublicSyncDir appends also appear in the caller's lists.
     */
    private static Map<String, List<String>> mContainersOfObserverPaths;

    private FileSyncOperationManager() {
    }

    public static FileSyncOperationManager getOperation() {
        if (sInstance == null) {
            // The same exception is thrown both before any init and after release.
            throw new IllegalArgumentException("must call init method first!");
        }
        return sInstance;
    }

    public static void init(Context context, Map<String, List<String>> observerPaths) {
        if (sInstance == null) {
            synchronized (FileSyncOperationManager.class) {
                // This is a second check under the lock. If another thread has already finished
                // init, this call does nothing and the paths passed to it are ignored.
                if (sInstance != null) {
                    return;
                }
                mContainersOfObserverPaths = observerPaths;
                FileSyncOperationManager instance = new FileSyncOperationManager();
                // Validation runs before anything is created, so an invalid path throws out of
                // init and leaves sInstance null.
                instance.checkAllObserverPathsValid(context);
                instance.initDatabaseByContainers(context);
                // The instance is assigned before the scanner and observers start, so any
                // getOperation() call made from them finds it instead of throwing.
                sInstance = instance;
                instance.initLocalScanner(context);
                instance.initObserverByContainers(context);
            }
        }
    }

    private void initDatabaseByContainers(Context context) {
        for (String containerId : mContainersOfObserverPaths.keySet()) {
            OperateDataBaseManager operateDataBaseManager =
                    new OperateDataBaseManager(context, containerId + ".db", containerId);
            mAllContainersOfDatabase.put(containerId, operateDataBaseManager);
        }
    }

    private void initLocalScanner(Context context) {
        // A fresh thread named after the context's class runs the scan once, and quitSafely in
        // finally ends that thread even if the scan throws.
        HandlerThread handlerThread = new HandlerThread(context.getClass().getSimpleName());
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    startLocalScannerWithCallerThread(context);
                } finally {
                    handlerThread.quitSafely();
                }
            }
        });
    }

    private void initObserverByContainers(Context context) {
        for (String containerId : mContainersOfObserverPaths.keySet()) {
            FileObserverManager fileObserverManager = new FileObserverManager(context, containerId);
            fileObserverManager.startObserving(mContainersOfObserverPaths.get(containerId));
            mAllContainersOfObserver.put(containerId, fileObserverManager);
        }
    }

    /**
     * Creates only the databases: there is no path validation, scan or observer.
     * setSkipObserverPath therefore finds no observer and does nothing on an instance built here.
     */
    public static void onlyInitDatabaseForZoneSwitchIfNeed(Context context, Map<String, List<String>> observerPaths) {
        if (sInstance == null) {
            synchronized (FileSyncOperationManager.class) {
                if (sInstance != null) {
                    return;
                }
                mContainersOfObserverPaths = observerPaths;
                FileSyncOperationManager instance = new FileSyncOperationManager();
                instance.initDatabaseByContainers(context);
                sInstance = instance;
            }
        }
    }

    /**
     * Only drops the reference, and the observers and databases of the old instance are not
     * touched here. The next init builds a new instance.
     */
    public static void release() {
        sInstance = null;
    }

    // Observed dirs must lie under the app's data dir, its external files root, or Documents/Cloudkit.
    public void checkAllObserverPathsValid(Context context) {
        // Paths from all containers are checked together, and the first path outside the three
        // roots throws.
        List<String> allObserverPaths = mContainersOfObserverPaths.values().stream()
                .flatMap(List::stream)
                .collect(Collectors.toList());

        String rootPathOfAppInternal = context.getDataDir().getAbsolutePath();
        // The check is a plain string prefix test. With an external files dir of
        // /storage/emulated/0/Android/data/pkg/files, the allowed root is its parent
        // /storage/emulated/0/Android/data/pkg. requireNonNull throws NullPointerException if no
        // external files dir is available.
        String rootPathOfAppExternal = Objects.requireNonNull(context.getExternalFilesDir(null)).getParent();
        String absolutePathOfPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        String docsPathOfCloudKit = absolutePathOfPublicDir + "/Cloudkit";

        for (final String absolutePathOfObserverDir : allObserverPaths) {
            if (!absolutePathOfObserverDir.startsWith(rootPathOfAppInternal) && !absolutePathOfObserverDir.startsWith(Objects.requireNonNull(rootPathOfAppExternal)) && !absolutePathOfObserverDir.startsWith(docsPathOfCloudKit)) {
                throw new IllegalArgumentException("observer sync dir must be the path specified in the developer doc ,error path = " + absolutePathOfObserverDir);
            }
        }
    }

    /**
     * An unknown id throws rather than returning null, so callers chain calls on the result
     * without null checks.
     */
    public OperateDataBaseManager getDatabaseManagerByContainer(String containerId) {
        OperateDataBaseManager operateDataBaseManager = mAllContainersOfDatabase.get(containerId);
        if (operateDataBaseManager == null) {
            throw new IllegalArgumentException("this container id = "
                    + containerId + " is not exist , check it has already been" +
                    " created in the developer backend ! ");
        }
        return operateDataBaseManager;
    }

    /**
     * Requires all-files access on Android 11 and later, or WRITE_EXTERNAL_STORAGE on older
     * versions; without it nothing changes. With access, each container's public directory path is
     * appended to that container's list, which must be mutable. This method neither scans nor
     * observes the new directory itself.
     */
    public void initPublicSyncDir(Context context) {
        boolean checkExternalPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                checkExternalPermission = true;
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                checkExternalPermission = true;
            }
        }
        if (checkExternalPermission) {
            CKLogger.d(TAG, "check external permission = true ,start scan and observer public dir");
            for (String containerId : mContainersOfObserverPaths.keySet()) {
                String publicSyncDirPath = SyncFileUtils.createPublicSyncDirectory(context, containerId);
                // The keys come from the map's own key set, so computeIfAbsent only creates a new
                // list for a container that maps to null.
                mContainersOfObserverPaths.computeIfAbsent(containerId, FileSyncOperationManager::newEmptyList).add(publicSyncDirPath);
            }
        }
    }

    public void setSkipObserverPath(String containerId, String absPath, Set<Integer> skipObserverTypeSet) {
        FileObserverManager fileObserverManager = mAllContainersOfObserver.get(containerId);
        if (fileObserverManager != null) {
            fileObserverManager.setSkipObserverPath(absPath, skipObserverTypeSet);
        }
    }

    private static List newEmptyList(String key) {
        return new ArrayList<String>();
    }

    /**
     * Runs synchronously on the calling thread, one container after another. A container whose
     * path list is null makes requireNonNull throw, and the remaining containers are then not
     * scanned.
     */
    public void startLocalScannerWithCallerThread(Context context) {
        for (String containerId : mContainersOfObserverPaths.keySet()) {
            FilesScannerUtils.scanLocalFilesAndFolders(context, containerId, Objects.requireNonNull(mContainersOfObserverPaths.get(containerId)));
        }
    }
}
