/*
 * Forwards pause, resume and destroy lifecycle events to the ReactInstanceManager held by a
 * ReactInstanceHolder, passing the activity the holder references. Each handler does nothing while
 * the holder has no manager. If there is no activity reference, or the referenced activity has
 * been cleared, null is passed instead.
 */
package app.rn;

import android.app.Activity;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.react.ReactInstanceManager;

import java.lang.ref.Reference;

public final class ReactHostLifecycleObserver implements DefaultLifecycleObserver {
    public final ReactInstanceHolder host;

    public ReactHostLifecycleObserver(ReactInstanceHolder reactInstanceHolder) {
        this.host = reactInstanceHolder;
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        ReactInstanceHolder reactInstanceHolder = this.host;
        // The manager is read on every event rather than cached, so the observer follows whatever
        // instance the holder has at that moment.
        ReactInstanceManager reactInstanceManager = reactInstanceHolder.getReactInstanceManager();
        if (reactInstanceManager != null) {
            Reference reference = reactInstanceHolder.getActivityRef();
            // A Reference can be cleared, so get() may return null even when the holder has a
            // reference.
            Activity activity = reference != null ? (Activity) reference.get() : null;
            reactInstanceManager.onHostPause(activity);
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        ReactInstanceHolder reactInstanceHolder = this.host;
        ReactInstanceManager reactInstanceManager = reactInstanceHolder.getReactInstanceManager();
        if (reactInstanceManager != null) {
            Reference reference = reactInstanceHolder.getActivityRef();
            Activity activity = reference != null ? (Activity) reference.get() : null;
            reactInstanceManager.onHostDestroy(activity);
        }
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        ReactInstanceHolder reactInstanceHolder = this.host;
        ReactInstanceManager reactInstanceManager = reactInstanceHolder.getReactInstanceManager();
        if (reactInstanceManager != null) {
            Reference reference = reactInstanceHolder.getActivityRef();
            Activity activity = reference != null ? (Activity) reference.get() : null;
            reactInstanceManager.onHostResume(activity);
        }
    }
}
