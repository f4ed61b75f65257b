/*
 * Packs four single-argument functions into one class and picks one by kind on each apply:
 * FileSyncOperationManager.createEmptyPathList on a string, a List to a Stream, a cast to
 * ConnectContinuation, or a read-only List view.
 */
package com.xiaomi.cloudkit.filesync.util;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import continuation.ConnectContinuation;
import continuation.LoadLibrariesContinuation;

public final class DispatchFunction implements Function {
    // Selects which function this instance applies.
    public final int kind;

    public DispatchFunction(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(Object obj) {
        // Every kind other than 0, 1 or 2, negatives included, falls to the read-only view.
        switch (this.kind) {
            case 0:
                return FileSyncOperationManager.createEmptyPathList((String) obj);
            case 1:
                return ((List) obj).stream();
            case 2:
                return ConnectContinuation.class.cast((LoadLibrariesContinuation) obj);
            default:
                return Collections.unmodifiableList((List) obj);
        }
    }
}
