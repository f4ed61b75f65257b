package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Listener the cloud service reports transfers to; it crosses the binder as itself. */
public interface DownloadUploadListener extends IInterface {
    String DESCRIPTOR = "com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener";

    abstract class Stub extends Binder implements DownloadUploadListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local listener behind the binder, or null when it lives in another process. */
        public static DownloadUploadListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof DownloadUploadListener ? (DownloadUploadListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
