/* Stand-in for the React Native runtime's core package; it runs no JavaScript, so it adds nothing. */
package com.facebook.react.shell

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class MainReactPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext) = emptyList<Nothing>()
    override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<Nothing>()
}
