/*
 * Stand-in for the React Native runtime (ReactInstanceManager, its builder, ReactPackage and
 * ReactRootView); it runs no JavaScript. The manager keeps the bundle it was built for, its
 * lifecycle state and the native modules its packages create; the root view is a plain FrameLayout
 * that records the component it was started with.
 */
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.LifecycleState
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
    fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>>
}

class ReactInstanceManager internal constructor(b: ReactInstanceManagerBuilder) {
    private val application = b.application
    val jsBundleFile = b.jsBundleFile
    val bundleAssetName = b.bundleAssetName
    private val packages = b.packages.toList()
    var lifecycleState = b.lifecycleState
        private set
    var nativeModules: List<NativeModule>? = null
        private set
    var destroyed = false
        private set

    /**
     * Here this runs at once on the calling thread, loads no bundle and only collects each
     * package's native modules; React Native creates the context on a background thread and loads
     * the JS bundle.
     */
    fun createReactContextInBackground() {
        val context = ReactApplicationContext(application!!)
        nativeModules = packages.flatMap { it.createNativeModules(context) }
    }

    fun hasStartedCreatingInitialContext() = nativeModules != null

    fun onHostResume(activity: Activity?) {
        lifecycleState = LifecycleState.RESUMED
    }

    fun onHostPause(activity: Activity?) {
        lifecycleState = LifecycleState.BEFORE_RESUME
    }

    fun onHostDestroy(activity: Activity?) {
        lifecycleState = LifecycleState.BEFORE_CREATE
    }

    fun destroy() {
        onHostDestroy(null)
        destroyed = true
    }

    companion object {
        @JvmStatic
        fun builder() = ReactInstanceManagerBuilder()
    }
}

class ReactInstanceManagerBuilder {
    internal var application: Application? = null
    internal var jsBundleFile: String? = null
    internal var bundleAssetName: String? = null
    internal val packages = mutableListOf<ReactPackage>()
    internal var lifecycleState = LifecycleState.BEFORE_CREATE

    fun setApplication(application: Application) = apply { this.application = application }
    /**
     * This setter, like setJSMainModulePath, setJavaScriptExecutorFactory and
     * setUseDeveloperSupport, ignores its argument here, whereas React Native's builder keeps each
     * value.
     */
    fun setCurrentActivity(activity: Activity?) = this
    fun setJSBundleFile(path: String) = apply { jsBundleFile = path }
    fun setBundleAssetName(name: String) = apply { bundleAssetName = name }
    fun setJSMainModulePath(path: String) = this
    fun addPackages(list: List<ReactPackage>) = apply { packages += list }
    fun setJavaScriptExecutorFactory(factory: JavaScriptExecutorFactory) = this
    fun setUseDeveloperSupport(enabled: Boolean) = this
    fun setInitialLifecycleState(state: LifecycleState) = apply { lifecycleState = state }
    fun build() = ReactInstanceManager(this)
}

class ReactRootView(context: Context) : FrameLayout(context) {
    var reactInstanceManager: ReactInstanceManager? = null
        private set
    var jsModuleName: String? = null
        private set

    fun startReactApplication(manager: ReactInstanceManager, moduleName: String, initialProperties: Bundle?) {
        reactInstanceManager = manager
        jsModuleName = moduleName
        if (!manager.hasStartedCreatingInitialContext()) manager.createReactContextInBackground()
    }

    fun unmountReactApplication() {
        reactInstanceManager = null
    }
}
