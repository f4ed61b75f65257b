/*
 * Answers cloud RPC requests from the stream library by forwarding them to an HTTP client.
 * callSmartHomeApi returns at once and does its work in a coroutine on the given scope. It
 * converts the org.json params to kotlinx JSON through two converters that recurse into each
 * other, maps the method name to an API path, and posts the request. The response's "result"
 * field, or the whole response when that field is absent, goes to the library's result callback,
 * and any exception is reported to it as a failure.
 */
package com.lorlarix.osbot.tools.ixnetra.camera

import android.util.Log
import com.xiaomi.mistream.MIStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.auth2.MIoTHttpClient
import org.json.JSONArray
import org.json.JSONObject

class MissAvApiBridge(
    private val httpClient: MIoTHttpClient,
    private val scope: CoroutineScope
) : MIStream.CloudRpcCallback {

    companion object {
        private const val TAG = "MissAvApiBridge"
    }

    /**
     * Each element is mapped by runtime type: String, Int, Long, Double and Boolean keep their
     * type, Java null and JSONObject.NULL both become JsonNull, and any other value, such as a
     * Float, becomes its toString() text.
     */
    private fun orgJsonArrayToKotlinx(array: JSONArray): JsonArray {
        return JsonArray(List(array.length()) { i ->
            when (val v = array.opt(i)) {
                is String -> JsonPrimitive(v)
                is Int -> JsonPrimitive(v)
                is Long -> JsonPrimitive(v)
                is Double -> JsonPrimitive(v)
                is Boolean -> JsonPrimitive(v)
                is JSONObject -> orgJsonToKotlinx(v)
                is JSONArray -> orgJsonArrayToKotlinx(v)
                null, JSONObject.NULL -> JsonNull
                else -> JsonPrimitive(v.toString())
            }
        })
    }

    /**
     * Applies the same per-type mapping as orgJsonArrayToKotlinx to each key.
     */
    private fun orgJsonToKotlinx(obj: JSONObject): JsonObject {
        return JsonObject(
            obj.keys().asSequence().associate { key ->
                key to when (val v = obj.opt(key)) {
                    is String -> JsonPrimitive(v)
                    is Int -> JsonPrimitive(v)
                    is Long -> JsonPrimitive(v)
                    is Double -> JsonPrimitive(v)
                    is Boolean -> JsonPrimitive(v)
                    is JSONObject -> orgJsonToKotlinx(v)
                    is JSONArray -> orgJsonArrayToKotlinx(v)
                    null, JSONObject.NULL -> JsonNull
                    else -> JsonPrimitive(v.toString())
                }
            }
        )
    }

    /**
     * No exception escapes to the caller: any failure in conversion, the post or parsing calls
     * onFailure with code -1 and the exception message.
     */
    override fun callSmartHomeApi(
        model: String,
        method: String,
        params: JSONObject,
        callback: MIStream.CloudRpcResultCallback
    ) {
        scope.launch {
            try {
                Log.d(TAG, "Cloud RPC: method=$method params=${params.toString().take(200)}")
                val paramsMap = orgJsonToKotlinx(params)
                // Turn the method into a path relative to the API base
                val apiPath = when {
                    // For example, "/app/miclaw/x" becomes "/x", "/app/home/get" becomes
                    // "/home/get", "/home/get" is kept as is, and "home/get" becomes "/home/get".
                    method.startsWith("/app/miclaw/") -> method.removePrefix("/app/miclaw")
                    method.startsWith("/app/") -> method.removePrefix("/app")
                    method.startsWith("/") -> method
                    else -> "/$method"
                }
                val response = httpClient.post(apiPath, paramsMap)
                // A "result" field's JSON text is parsed again as a JSONObject, so a result that
                // is an array or a primitive throws and ends in onFailure.
                val result = response["result"]?.let { JSONObject(it.toString()) } ?: JSONObject(response.toString())
                Log.d(TAG, "Cloud RPC success: ${result.toString().take(200)}")
                callback.onSuccess(result)
            } catch (e: Exception) {
                Log.e(TAG, "Cloud RPC error: ${e.message}", e)
                callback.onFailure(-1, e.message ?: "unknown error")
            }
        }
    }
}
