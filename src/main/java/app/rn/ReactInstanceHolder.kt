/*
 * Builds React Native instance managers that load a JavaScript bundle from a file or an asset and
 * run it on Hermes with developer support off. The weakly held activity, if still alive, sets both
 * the current activity and the starting lifecycle state of each build. Building does not store the
 * result; callers keep it in reactInstanceManager.
 */
package app.rn

import android.app.Activity
import android.app.Application
import com.facebook.hermes.reactexecutor.HermesExecutorFactory
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.facebook.react.common.LifecycleState
import com.facebook.react.shell.MainReactPackage
import java.lang.ref.WeakReference

/**
 * Holds a [ReactInstanceManager] for the app and builds new instances
 * running on Hermes.
 */
class ReactInstanceHolder(private val application: Application) {

    /**
     * Not written by buildReactInstanceManager; stays null until a caller assigns a built manager.
     */
    var reactInstanceManager: ReactInstanceManager? = null

    /** Set the activity when one becomes available (optional, fallback to null). */
    var activityRef: WeakReference<android.app.Activity>? = null

    fun buildReactInstanceManager(
        bundleAssetNameName: String? = null,
        dynamicCodeFilePath: String? = null,
    ): ReactInstanceManager {
        // The weak reference may already be cleared, which gives null just like an unset
        // activityRef.
        val activity = activityRef?.get()
        // With a live activity the instance starts RESUMED; without one it starts BEFORE_CREATE.
        val lifecycleState = if (activity != null) {
            LifecycleState.RESUMED
        } else {
            LifecycleState.BEFORE_CREATE
        }

        return ReactInstanceManager.builder()
            .setApplication(application)
            .setCurrentActivity(activity)
            .apply {
                // A file path takes precedence over an asset name; when both are null, no bundle
                // source is set.
                if (dynamicCodeFilePath != null) {
                    setJSBundleFile(dynamicCodeFilePath)
                } else if (bundleAssetNameName != null) {
                    setBundleAssetName(bundleAssetNameName)
                }
            }
            .setJSMainModulePath("index.android")
            .addPackages(listOf<ReactPackage>(MainReactPackage(), OSBotReactPackage()))
            .setJavaScriptExecutorFactory(HermesExecutorFactory())
            .setUseDeveloperSupport(false)
            .setInitialLifecycleState(lifecycleState)
            .build()
    }
}
