/*
 * Thread guards that throw IllegalStateException carrying the caller's message when code runs on
 * the wrong thread; the main thread is the one owning Looper.getMainLooper().
 */
package com.xiaomi.cloudkit.filesync.util;

import android.os.Looper;

public class ThreadCheckerManager {
    public static void checkRunInMainThread(String info) {
        if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException(info);
        }
    }

    public static void checkNotRunInMainThread(String info) {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException(info);
        }
    }

    public static void checkRunInThread(Thread thread, String info) {
        if (!Thread.currentThread().equals(thread)) {
            throw new IllegalStateException(info);
        }
    }
}
