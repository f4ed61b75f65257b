/*
 * Registers a single native module with React Native, an OSBotToolBridge built from the given
 * context, and supplies no view managers.
 */
package app.rn

import com.lorlarix.osbot.rn.OSBotToolBridge
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class OSBotReactPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // A new bridge instance is built on each call, bound to the context passed in.
        return listOf(OSBotToolBridge(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
