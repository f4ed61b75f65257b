package app.rn;

import android.app.Activity;

import androidx.lifecycle.f_2;
import androidx.lifecycle.w_2;

import com.facebook.react.ReactInstanceManager;

import java.lang.ref.Reference;

/**
 * Forwards lifecycle events to the held ReactInstanceManager. Nothing happens until the holder has
 * a manager.
 */
public final class ReactHostLifecycleObserver implements f_2 {
    public final ReactInstanceHolder host;

    public ReactHostLifecycleObserver(ReactInstanceHolder reactInstanceHolder) {
        this.host = reactInstanceHolder;
    }

    @Override
    public final void b(w_2 owner) {
        ReactInstanceHolder reactInstanceHolder = this.host;
        ReactInstanceManager reactInstanceManager = reactInstanceHolder.reactInstanceManager;
        if (reactInstanceManager != null) {
            Reference reference = reactInstanceHolder.activityRef;
            Activity activity = reference != null ? (Activity) reference.get() : null;
            reactInstanceManager.onHostPause(activity);
        }
    }

    @Override
    public final void d(w_2 owner) {
        ReactInstanceHolder reactInstanceHolder = this.host;
        ReactInstanceManager reactInstanceManager = reactInstanceHolder.reactInstanceManager;
        if (reactInstanceManager != null) {
            Reference reference = reactInstanceHolder.activityRef;
            Activity activity = reference != null ? (Activity) reference.get() : null;
            reactInstanceManager.onHostDestroy(activity);
        }
    }

    @Override
    public final void a(w_2 owner) {
        ReactInstanceHolder reactInstanceHolder = this.host;
        ReactInstanceManager reactInstanceManager = reactInstanceHolder.reactInstanceManager;
        if (reactInstanceManager != null) {
            Reference reference = reactInstanceHolder.activityRef;
            Activity activity = reference != null ? (Activity) reference.get() : null;
            reactInstanceManager.onHostResume(activity);
        }
    }
}
