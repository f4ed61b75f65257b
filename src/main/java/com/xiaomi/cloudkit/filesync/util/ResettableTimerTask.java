/*
 * Debounces sync requests per container. Each call cancels that container's pending timer and
 * schedules a new one, so requestSyncInner runs once, 6000 ms after the last call. One shared
 * instance holds the map of pending futures and a ten-thread scheduler.
 */
package com.xiaomi.cloudkit.filesync.util;

import com.xiaomi.cloudkit.common.utils.CKLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ResettableTimerTask {
    public static final String TAG = "CloudkitLog_ResettableTimerTask";
    private static ResettableTimerTask sInstance;
    private final ConcurrentHashMap<String, ScheduledFuture<?>> sSyncTasks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService sExecutor = Executors.newScheduledThreadPool(10);


    public static synchronized ResettableTimerTask getInstance() {
        if (sInstance == null) {
            sInstance = new ResettableTimerTask();
        }
        return sInstance;
    }
    public void shutdown() {
        // Waits up to three seconds for running tasks, then forces shutdown; afterwards the
        // executor rejects new schedules.
        sExecutor.shutdown();
        try {
            if (!sExecutor.awaitTermination(3L, TimeUnit.SECONDS) &&
                    !sExecutor.isTerminated()) {
                sExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            sExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 延迟启动同步任务，同一 container 重复调用时取消之前的任务并重新计时
     */
    public synchronized void startScheduleSyncTask(final String containerName) {
        CKLogger.d(TAG, "start schedule sync task , from container = " + containerName);
        // A one-element holder lets the task reach its own future, which exists only after
        // schedule returns.
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        ScheduledFuture<?> previousTask = sSyncTasks.get(containerName);
        if (previousTask != null && !previousTask.isCancelled()) {
            // cancel(false) lets a task that has already started run to the end.
            previousTask.cancel(false);
        }
        ScheduledFuture<?> newTask = sExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // remove before sync
                synchronized (ResettableTimerTask.this) {
                    // Removes the entry only if it still maps to this task, so a newer timer for
                    // the same container stays. Taking the lock also waits until self[0] and the
                    // map entry have been set.
                    sSyncTasks.remove(containerName, self[0]);
                }
                CKLogger.d(TAG, "real start sync task , from container = " + containerName);
                // start real sync task
                SyncTaskManager.requestSyncInner(containerName);
            }
        }, 6000L, TimeUnit.MILLISECONDS);
        self[0] = newTask;
        sSyncTasks.put(containerName, newTask);
    }
}
