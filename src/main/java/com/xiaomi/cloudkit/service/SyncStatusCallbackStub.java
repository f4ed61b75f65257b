package com.xiaomi.cloudkit.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Local side of SyncStatusCallback. */
public abstract class SyncStatusCallbackStub extends Binder implements SyncStatusCallback {
    static final String DESCRIPTOR = "com.xiaomi.cloudkit.service.SyncStatusCallback";

    public SyncStatusCallbackStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /** The local callback behind the binder, or null when it lives in another process. */
    public static SyncStatusCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof SyncStatusCallback ? (SyncStatusCallback) iin : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
