/*
 * Lets several watchers of one root path share a single Android FileObserver. A static map, keyed
 * by root File, holds the set of FileObserverBase instances attached to each root. startWatching
 * joins that set and either reuses an existing member's inner observer or creates a new one.
 * stopWatching leaves the set and stops the inner observer once the set is empty. The inner
 * observer passes each event to every member whose mask matches it.
 */
package com.xiaomi.cloudkit.filesync.observer;

import android.os.FileObserver;

import com.xiaomi.cloudkit.common.utils.CKLogger;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class FileObserverBase {

        private static final String TAG = "FileObserverBase";

        private final File mRootFile;
        private FileDataObserverInner mObserverInner;

        private final int mRootMask;

        /**
         * Every method here locks on this map's own monitor. An entry stays in the map after its
         * set empties, so a later startWatching on the same root makes a fresh inner observer
         * inside the existing empty set.
         */
        private static final HashMap<File, Set<FileObserverBase>> sPathOfObserverBase = new HashMap<File, Set<FileObserverBase>>();

        public FileObserverBase(File path) {
            this(path, FileObserver.ALL_EVENTS);
        }

        public FileObserverBase(String path) {
            this(new File(path));
        }

        public FileObserverBase(File root, int mask) {
            CKLogger.d(TAG, "observer_base , create new observer = " +root.getAbsolutePath() + " , " + mask);
            this.mRootFile = root;
            this.mRootMask = mask;
        }

        /**
         * Make sure we stop watching when we are garbage collected
         */
        @Override
        public void finalize() {
            stopWatching();
        }

        public void startWatching() {

            synchronized (sPathOfObserverBase) {
                if (!sPathOfObserverBase.containsKey(mRootFile)) {
                    sPathOfObserverBase.put(mRootFile, new HashSet<FileObserverBase>());
                }

                Set<FileObserverBase> set = sPathOfObserverBase.get(mRootFile);
                if (set == null) {
                    return;
                }
                // An empty set means no member holds a live inner observer, so one is created.
                // Otherwise the first member's observer is shared, and startWatching is called on
                // it again.
                if (set.isEmpty()) {
                    mObserverInner = new FileDataObserverInner(mRootFile);
                } else {
                    mObserverInner = set.iterator().next().mObserverInner;
                }

                mObserverInner.startWatching();
                set.add(this);
            }

        }

        public void stopWatching() {

            synchronized (sPathOfObserverBase) {

                Set<FileObserverBase> set = sPathOfObserverBase.get(mRootFile);

                if (set == null || mObserverInner == null) {
                    return;
                }

                set.remove(this);
                // The shared inner observer stops only when the last member leaves; earlier
                // leavers just drop their own reference.
                if (set.isEmpty()) {
                    mObserverInner.stopWatching();
                }
                mObserverInner = null;
            }
        }

        public void stopWatchingForDelete() {
            synchronized (sPathOfObserverBase) {

                Set<FileObserverBase> set = sPathOfObserverBase.get(mRootFile);

                if (set == null || mObserverInner == null) {
                    return;
                }

                // Detaches every member of this root at once and stops the shared observer,
                // whoever else was using it; only this instance's reference is cleared.
                set.clear();
                mObserverInner.stopWatching();
                mObserverInner = null;
            }
        }

        public abstract void onEvent(int event, String path);

        public static class FileDataObserverInner extends FileObserver {

            private final File mFileInner;

            public FileDataObserverInner(File file) {
                super(file.getAbsolutePath());
                this.mFileInner = file;
            }

            @Override
            public void onEvent(int event, String path) {
                Set<FileObserverBase> set;
                synchronized (sPathOfObserverBase) {
                    Set<FileObserverBase> current = sPathOfObserverBase.get(mFileInner);
                    // The set is copied under the lock and the callbacks run outside it. An
                    // onEvent implementation can then start or stop watchers, which take the same
                    // lock and change the set, without holding other threads or breaking this
                    // loop.
                    set = current == null ? null : new HashSet<FileObserverBase>(current);
                }
                if (set != null) {
                    for (FileObserverBase fileObserverBase : set) {
                        // Example: for a member with mRootMask = FileObserver.CLOSE_WRITE, a
                        // CREATE event fails this test, so that member is not called.
                        if ((event & fileObserverBase.mRootMask) != 0) {
                            fileObserverBase.onEvent(event, path);
                        }
                    }
                }
            }
        }
    }
