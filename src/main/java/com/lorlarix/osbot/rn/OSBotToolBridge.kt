/*
 * Exposes a React Native native module to JavaScript. callTool logs the tool name and parameters,
 * then resolves the promise with a text that echoes the tool name. sendEventToJS sends named
 * events from native code to JavaScript listeners through the device event emitter.
 */
package com.lorlarix.osbot.rn

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * OSBot 原生工具桥接模块
 * 暴露 OSBot 的工具能力给 React Native 端调用
 */
class OSBotToolBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "OSBotToolBridge"
    }

    /**
     * JavaScript looks the module up by this exact string, so renaming it breaks every JS caller.
     */
    override fun getName(): String = "OSBotToolBridge"

    /**
     * 调用 OSBot 工具
     * @param toolName 工具名称
     * @param params 参数字符串
     */
    @ReactMethod
    fun callTool(toolName: String, params: String, promise: Promise) {
        try {
            Log.d(TAG, "callTool: $toolName, params: $params")
            // 目前返回成功占位
            promise.resolve("Tool called: $toolName")
        } catch (e: Exception) {
            // The JS side receives the code TOOL_ERROR with the exception message, which may be
            // null.
            promise.reject("TOOL_ERROR", e.message, e)
        }
    }

    /**
     * 发送事件到 JS
     */
    fun sendEventToJS(eventName: String, params: Any?) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }
}
