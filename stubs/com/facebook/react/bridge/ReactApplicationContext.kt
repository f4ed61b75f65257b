/*
 * Stand-in for the React Native runtime's bridge types (context, native modules, promises); it runs
 * no JavaScript, so no JS module can be reached.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface JavaScriptExecutorFactory

interface JavaScriptModule

interface NativeModule {
    fun getName(): String
}

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}

class ReactApplicationContext(base: Context) : ContextWrapper(base.applicationContext) {
    fun <T : JavaScriptModule> getJSModule(type: Class<T>): T =
        throw IllegalStateException("No JavaScript runs in this runtime: " + type.name)
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule
