/*
 * Exposes a tool that turns a JSON argument object into an Android Intent and sends it through the
 * held Context as an activity start, a broadcast or a service start. execute reads every argument
 * first, then runs its checks in a fixed order: type and target validation, the blocked-action
 * list, runtime permission requests for call and alarm actions, and a user consent prompt. Only
 * after every check passes does it build the Intent, add data, component, categories, typed extras
 * and flags, and dispatch it. Rejections and dispatch exceptions come back as ToolFailure or
 * PermissionRequiredResult, and a successful send comes back as ToolSuccess with a short summary.
 */
package app.wifi

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.tools3.ExecutionContext
import app.tools3.PermissionRequiredResult
import app.tools3.ToolDefinition2
import app.tools3.ToolFailure
import app.tools3.ToolLoadMode
import app.tools3.ToolResult
import app.tools3.ToolSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Keeps only the Context used for dispatch as instance state; everything else is fixed metadata or
 * companion lookup tables, so repeated execute calls share no mutable state.
 */
class SendIntentTool(
    private val context: Context,
) : ToolDefinition2 {
    override val name: String = "send_intent"

    override val id: String? = null

    override val loadMode: ToolLoadMode = ToolLoadMode.DEFAULT

    val isEnabled: Boolean = true

    val requiredPermissions: List<String> = emptyList()

    /**
     * Callers get the same multi-line text as title as the description, including its example
     * argument combinations.
     */
    override val description: String get() = title

    override val tags: List<String> = emptyList()

    override val isAvailable: Boolean = true

    /**
     * Each example line shows which argument fields go together, such as data plus mime_type for a
     * file or extras for shared text.
     */
    override val title: String = """Send an Android Intent to start an Activity, send a Broadcast, or start a Service.
Examples:
- Open a webpage: type=activity, action=android.intent.action.VIEW, data=https://example.com
- Dial a number: type=activity, action=android.intent.action.DIAL, data=tel:+1234567890
- Open WiFi settings: type=activity, action=android.settings.WIFI_SETTINGS
- Open app settings: type=activity, action=android.settings.APPLICATION_DETAILS_SETTINGS, data=package:com.example.app
- Share text: type=activity, action=android.intent.action.SEND, mime_type=text/plain, extras={"android.intent.extra.TEXT":"Hello"}
- Open file by URI: type=activity, action=android.intent.action.VIEW, data=content://..., mime_type=application/pdf"""

    /**
     * Only type is required by this schema, so execute itself enforces the other combinations,
     * such as action-or-package and package-plus-class for services.
     */
    override val parameters: JsonObject =
        buildJsonObject {
            put("type", "object")
            putJsonObject("properties") {
                putJsonObject("type") {
                    put("type", "string")
                    putJsonArray("enum") {
                        add("activity")
                        add("broadcast")
                        add("service")
                    }
                    put("description", "Intent dispatch method: activity (start Activity), broadcast (send Broadcast), service (start Service)")
                }
                putJsonObject("action") {
                    put("type", "string")
                    put("description", "Intent action, e.g. android.intent.action.VIEW, android.settings.WIFI_SETTINGS")
                }
                putJsonObject("data") {
                    put("type", "string")
                    put("description", "Data URI, e.g. https://example.com, tel:+123, geo:0,0?q=...")
                }
                putJsonObject("categories") {
                    put("type", "array")
                    put("items", kotlinx.serialization.json.buildJsonObject { put("type", "string") })
                    put("description", "Intent category list")
                }
                putJsonObject("extras") {
                    put("type", "object")
                    put("description", "Key-value pairs to put as Intent extras (supports string, number, boolean)")
                }
                putJsonObject("component_package") {
                    put("type", "string")
                    put("description", "Target package name for explicit Intent")
                }
                putJsonObject("component_class") {
                    put("type", "string")
                    put("description", "Target class name (requires component_package)")
                }
                putJsonObject("mime_type") {
                    put("type", "string")
                    put("description", "MIME type, e.g. text/plain, image/*, application/pdf")
                }
                putJsonObject("flags") {
                    put("type", "array")
                    put("items", kotlinx.serialization.json.buildJsonObject { put("type", "string") })
                    put("description", "Intent flag names, e.g. FLAG_ACTIVITY_CLEAR_TOP, FLAG_ACTIVITY_NEW_TASK")
                }
            }
            putJsonArray("required") {
                add("type")
            }
        }

    companion object {
        /**
         * These actions are refused outright before any permission or consent step. Matching
         * ignores case, so a differently cased spelling is still refused.
         */
        @JvmField
        val BLOCKED_ACTIONS = setOf(
            "android.intent.action.FACTORY_RESET",
            "android.intent.action.MASTER_CLEAR",
        )

        /**
         * An activity action in this set, compared ignoring case, triggers the consent prompt.
         * Broadcasts and services prompt whether or not their action is listed here.
         */
        @JvmField
        val CONSENT_ACTIONS = setOf(
            "android.intent.action.CALL",
            "android.intent.action.SENDTO",
            "android.intent.action.SEND",
            "android.intent.action.SEND_MULTIPLE",
            "android.intent.action.DELETE",
            "android.intent.action.INSTALL_PACKAGE",
            "android.intent.action.UNINSTALL_PACKAGE",
        )

        /**
         * Maps the names accepted in the flags argument to Intent constants. Lookup is exact and
         * case-sensitive, so an unknown or differently cased name is logged and skipped rather
         * than failing the call.
         */
        @JvmField
        val FLAG_VALUES = mapOf(
            "FLAG_ACTIVITY_NEW_TASK" to Intent.FLAG_ACTIVITY_NEW_TASK,
            "FLAG_ACTIVITY_CLEAR_TOP" to Intent.FLAG_ACTIVITY_CLEAR_TOP,
            "FLAG_ACTIVITY_SINGLE_TOP" to Intent.FLAG_ACTIVITY_SINGLE_TOP,
            "FLAG_ACTIVITY_CLEAR_TASK" to Intent.FLAG_ACTIVITY_CLEAR_TASK,
            "FLAG_ACTIVITY_NO_HISTORY" to Intent.FLAG_ACTIVITY_NO_HISTORY,
            "FLAG_ACTIVITY_MULTIPLE_TASK" to Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
            "FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS" to Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
            "FLAG_ACTIVITY_BROUGHT_TO_FRONT" to Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT,
            "FLAG_ACTIVITY_RESET_TASK_IF_NEEDED" to Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
            "FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY" to Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY,
            "FLAG_ACTIVITY_REORDER_TO_FRONT" to Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
            "FLAG_ACTIVITY_NO_ANIMATION" to Intent.FLAG_ACTIVITY_NO_ANIMATION,
            "FLAG_ACTIVITY_NO_USER_ACTION" to Intent.FLAG_ACTIVITY_NO_USER_ACTION,
            "FLAG_ACTIVITY_FORWARD_RESULT" to Intent.FLAG_ACTIVITY_FORWARD_RESULT,
            "FLAG_GRANT_READ_URI_PERMISSION" to Intent.FLAG_GRANT_READ_URI_PERMISSION,
            "FLAG_GRANT_WRITE_URI_PERMISSION" to Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
    }

/**
 * Each check below returns early, so once an earlier step rejects the call, no later permission
 * request, prompt or dispatch runs.
 */
override suspend fun execute(args: JsonObject, executionContext: ExecutionContext): ToolResult {
        // A missing type becomes an empty string so that it fails the type check below. The other
        // optional arguments stay null when absent, and later steps test for null to decide
        // whether to set them.
        val type = args["type"]?.let { it.jsonPrimitive.content } ?: ""
        val action = args["action"]?.let { it.jsonPrimitive.content }
        val data = args["data"]?.let { it.jsonPrimitive.content }
        val categories = args["categories"]?.jsonArray?.map { it.jsonPrimitive.content }
        val extras = args["extras"]?.jsonObject
        val componentPackage = args["component_package"]?.let { it.jsonPrimitive.content }
        val componentClass = args["component_class"]?.let { it.jsonPrimitive.content }
        val mimeType = args["mime_type"]?.let { it.jsonPrimitive.content }
        val flags = args["flags"]?.jsonArray?.map { it.jsonPrimitive.content }

        // Validate type
        if (type !in listOf("activity", "broadcast", "service")) {
            return ToolFailure("Invalid type: '${type}'. Must be one of: activity, broadcast, service")
        }

        // Validate action or component
        if (action.isNullOrEmpty() && componentPackage.isNullOrEmpty()) {
            return ToolFailure("At least one of 'action' or 'component_package' must be provided")
        }

        // For service type, explicit Intent is required since Android 5.0
        if (type == "service" && componentPackage.isNullOrEmpty()) {
            return ToolFailure("Service intent requires 'component_package' and 'component_class' (explicit Intent required since Android 5.0)")
        }

        // Validate service requires both package and class
        if (type == "service" && componentClass.isNullOrEmpty()) {
            return ToolFailure("Service intent requires 'component_class' along with 'component_package'")
        }

        // Security: block dangerous actions
        if (action != null) {
            for (blocked in BLOCKED_ACTIONS) {
                if (action.equals(blocked, ignoreCase = true)) {
                    return ToolFailure("Action '${action}' is blocked for security reasons")
                }
            }
        }

        // CALL intent - runtime permission check
        if (action == "android.intent.action.CALL") {
            if (!executionContext.permissionManager.hasPermission(Manifest.permission.CALL_PHONE)) {
                val granted = executionContext.permissionManager.requestPermission(Manifest.permission.CALL_PHONE)
                if (!granted) {
                    return PermissionRequiredResult(Manifest.permission.CALL_PHONE, "需要电话拨打权限")
                }
            }
        }

        // Alarm intents - runtime permission check
        val alarmActions = setOf("android.intent.action.SET_TIMER", "android.intent.action.SET_ALARM", "android.intent.action.DISMISS_ALARM")
        // Timer and alarm actions follow the same pattern with the alarm permission string. Both
        // permission checks run before the consent prompt, so the user is never asked to consent
        // to an intent that would then lack permission.
        if (action != null && action in alarmActions) {
            if (!executionContext.permissionManager.hasPermission("com.android.alarm.permission.SET_ALARM")) {
                val granted = executionContext.permissionManager.requestPermission("com.android.alarm.permission.SET_ALARM")
                if (!granted) {
                    return PermissionRequiredResult("com.android.alarm.permission.SET_ALARM", "需要闹钟设置权限")
                }
            }
        }

        // Request user consent for dangerous operations
        val needsConsent = when (type) {
            "activity" -> action != null && CONSENT_ACTIONS.any { action.equals(it, ignoreCase = true) }
            "broadcast", "service" -> true
            else -> false
        }

        // Consent is needed for an activity only when its action is in CONSENT_ACTIONS, but always
        // for a broadcast or service. For example, a VIEW activity is sent without a prompt, while
        // any broadcast prompts first.
        if (needsConsent) {
            val title = when (type) {
                "broadcast" -> "Send Broadcast"
                "service" -> "Start Service"
                else -> "Send Intent"
            }
            // The prompt lists only the fields that were supplied; categories, extras and flags
            // are not shown to the user.
            val message = buildString {
                append("Type: $type")
                if (action != null) append("\nAction: $action")
                if (data != null) append("\nData: $data")
                if (componentPackage != null) append("\nPackage: $componentPackage")
                if (componentClass != null) append("\nClass: $componentClass")
                if (mimeType != null) append("\nMIME: $mimeType")
            }
            val consentGranted = executionContext.permissionManager.requestConsent(title, message)
            // A denied prompt ends the call with a failure before any Intent is built or sent.
            if (!consentGranted) {
                return ToolFailure("User denied consent to ${type} intent")
            }
        }

        // Building and dispatch run inside try, so errors such as a missing target activity or a
        // refused broadcast surface as a ToolFailure carrying the exception message instead of
        // escaping execute.
        return try {
            val intent = Intent()

            // Set action
            if (action != null) {
                intent.action = action
            }

            // Set data and MIME
            if (data != null && mimeType != null) {
                // Data and MIME type are set in one call because Intent.setData clears any type
                // and setType clears any data, so setting them one after another would keep only
                // the last.
                intent.setDataAndType(Uri.parse(data), mimeType)
            } else if (data != null) {
                intent.data = Uri.parse(data)
            } else if (mimeType != null) {
                intent.type = mimeType
            }

            // Set explicit component
            if (componentPackage != null && componentClass != null) {
                // A class given without a package is ignored. A package alone limits resolution to
                // that app through setPackage while still matching on action and data.
                intent.setComponent(ComponentName(componentPackage, componentClass))
            } else if (componentPackage != null) {
                intent.setPackage(componentPackage)
            }

            // Add categories
            categories?.forEach { intent.addCategory(it) }

            // Add extras
            if (extras != null) {
                // Each extra value must be a JSON primitive; an object or array makes
                // jsonPrimitive throw, and the surrounding catch reports that as a failure.
                for ((key, value) in extras) {
                    val prim = value.jsonPrimitive
                    when {
                        // Quoted JSON strings stay strings even when they look numeric, so "42" is
                        // put as the String 42.
                        prim.isString -> intent.putExtra(key, prim.content)
                        // An unquoted true or false, in any letter case, becomes a Boolean extra.
                        prim.content.equals("true", ignoreCase = true) || prim.content.equals("false", ignoreCase = true) ->
                            intent.putExtra(key, prim.content.toBoolean())
                        // Any other unquoted value containing a dot is tried as a Double, so 1.5
                        // gives the Double 1.5. If parsing fails, the text is put as a String.
                        prim.content.contains(".") ->
                            intent.putExtra(key, prim.content.toDoubleOrNull() ?: prim.content)
                        else -> prim.content.toLongOrNull()?.let {
                            // The remaining values are tried as Long and then narrowed: 5 is put
                            // as an Int, while 3000000000 exceeds Int.MAX_VALUE and stays a Long.
                            // Text such as 1e5, or a JSON null, fails parsing and is put as its
                            // String content.
                            if (it in Int.MIN_VALUE..Int.MAX_VALUE) intent.putExtra(key, it.toInt())
                            else intent.putExtra(key, it)
                        } ?: intent.putExtra(key, prim.content)
                    }
                }
            }

            // Activities always get NEW_TASK
            if (type == "activity") {
                // Starting an activity from a Context that is not an Activity requires NEW_TASK.
                // It is added before the caller's flags, and since addFlags only sets bits, the
                // caller cannot remove it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // Apply flags
            flags?.forEach { flagName ->
                val flagValue = FLAG_VALUES[flagName]
                if (flagValue != null) {
                    intent.addFlags(flagValue)
                } else {
                    Log.w("SendIntentTool", "Unknown flag ignored: $flagName")
                }
            }

            // Dispatch based on type
            when (type) {
                "activity" -> context.startActivity(intent)
                "broadcast" -> context.sendBroadcast(intent)
                "service" -> context.startService(intent)
            }

            // The summary echoes only type, action, data and package. ToolSuccess means the
            // platform call returned without throwing, not that any target handled the intent.
            val result = buildString {
                append("Intent sent successfully (type=${type}")
                if (action != null) append(", action=$action")
                if (data != null) append(", data=$data")
                if (componentPackage != null) append(", package=$componentPackage")
                append(")")
            }
            ToolSuccess(result)
        } catch (e: Exception) {
            // The exception message can be null, in which case the failure text ends with null.
            ToolFailure("Failed to send intent: ${e.message}")
        }
    }
}
