/*
 * The APK that writeApk zips holds only the appToolsJson text. On the first call code, the binder
 * checks the interface descriptor and reads one string as a JSON-RPC request. handle then answers
 * it, echoing the request's id, with either a result holding one text item or an error with code
 * -32602.
 */
package stub.apptool

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Stand-in for another app that provides tools: its APK (only assets/app_tools.json) and the
 * binder of its bound service, speaking com.lorlarix.apptoolsdk.aidl.IAppToolProvider (one call,
 * a JSON-RPC tools/call text in, the reply text out). Its tools compute from their arguments:
 * reverse and word_count; an unknown tool is a JSON-RPC error.
 */
class ToolProviderAppStandIn {
    val appToolsJson = """[
        {"name": "reverse", "description": "Reverses a text", "params": [{"name": "text", "type": "string", "description": "the text", "required": true}]},
        {"name": "word_count", "description": "Counts words", "params": [{"name": "text", "type": "string", "description": "the text", "required": true}]}
    ]"""

    /** Writes the app's APK, holding its app_tools.json, into [dir]. */
    fun writeApk(dir: File): File = File(dir, "provider.apk").also { apk ->
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/app_tools.json"))
            zip.write(appToolsJson.toByteArray())
            zip.closeEntry()
        }
    }

    val binder: IBinder = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code == INTERFACE_TRANSACTION) { reply?.writeString(DESCRIPTOR); return true }
            if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(DESCRIPTOR)
            val answer = handle(Json.parseToJsonElement(data.readString()!!).jsonObject)
            reply?.writeNoException()
            reply?.writeString(answer.toString())
            return true
        }
    }

    private fun handle(req: JsonObject): JsonObject {
        val params = req["params"]?.jsonObject
        val text = params?.get("arguments")?.jsonObject?.get("text")?.jsonPrimitive?.content ?: ""
        val out = when (params?.get("name")?.jsonPrimitive?.content) {
            "reverse" -> text.reversed()
            "word_count" -> text.split(Regex("\\s+")).count { it.isNotEmpty() }.toString()
            else -> return buildJsonObject {
                put("jsonrpc", "2.0"); put("id", req["id"]!!)
                putJsonObject("error") { put("code", -32602); put("message", "unknown tool ${params?.get("name")}") }
            }
        }
        return buildJsonObject {
            put("jsonrpc", "2.0"); put("id", req["id"]!!)
            putJsonObject("result") { putJsonArray("content") { addJsonObject { put("type", "text"); put("text", out) } } }
        }
    }

    companion object {
        const val DESCRIPTOR = "com.lorlarix.apptoolsdk.aidl.IAppToolProvider"
    }
}
