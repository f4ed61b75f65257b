package com.xiaomi.cloudkit.service;

import android.os.IInterface;

/** Callback the cloud service reports to; it crosses the binder as itself. */
public interface SyncStatusCallback extends IInterface {
}
