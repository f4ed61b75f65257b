package com.xiaomi.cloudkit.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Local side of PkgInfoStatusChangeCallback. */
public abstract class PkgInfoStatusCallbackStub extends Binder implements PkgInfoStatusChangeCallback {
    static final String DESCRIPTOR = "com.xiaomi.cloudkit.service.PkgInfoStatusChangeCallback";

    public PkgInfoStatusCallbackStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /** The local callback behind the binder, or null when it lives in another process. */
    public static PkgInfoStatusChangeCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof PkgInfoStatusChangeCallback ? (PkgInfoStatusChangeCallback) iin : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
