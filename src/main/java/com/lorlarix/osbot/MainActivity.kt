/*
 * Shows the app's Compose screen only once a one-time consent from the system security center is
 * stored, and routes incoming intents to in-app screens and to a screen-capture permission
 * request. onCreate reads the route and capture flag from the intent, then either composes at once
 * when "cta_accepted" is stored or opens the consent dialog, whose result callback composes, asks
 * again or finishes. onNewIntent repeats the routing for later intents by updating navigateTo. The
 * capture consent result is handed to ScreenCaptureHolder, which the capture service shares.
 */
package com.lorlarix.osbot

import com.xiaomi.cloudkit.common.CKManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.di.LoginCheckActivity
import app.di.MainScreenContent
import app.di.ViewModelHolder
import app.mcp.ScreenCaptureHolder
import com.lorlarix.osbot.service.screenshot.ScreenCaptureService
import dagger.hilt.android.AndroidEntryPoint
import app.island.IslandNotifier
import java.io.File
import java.io.FileOutputStream
import storage.CtaPrefs

@AndroidEntryPoint
class MainActivity : LoginCheckActivity() {
    /**
     * Compose state for a pending route: the setContent lambda reads its value, so assigning it
     * recomposes MainScreenContent with the new target, and onNavigated sets it back to null once
     * handled.
     */
    private val navigateTo = mutableStateOf<String?>(null)

    /**
     * Built on first use, which is in onCreate or a result callback, when the activity already has
     * its base context.
     */
    private val settingsStore: CtaPrefs by lazy { CtaPrefs(this) }

    /** The screens' ViewModels come from the app's container. */
    override val defaultViewModelProviderFactory get() = ViewModelHolder.factory((application as OSbotApplication).component)

    /**
     * The security center answers 1 (accepted: stored, so later launches skip the dialog), 666
     * (rejected: the activity closes) or -3 (the dialog is asked again); -1 and -2 are logged and
     * the main screen is shown without storing consent.
     */
    private val ctaLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val resultCode = result.resultCode
        Log.d("CtaManager", "CTA result: $resultCode")
        when (resultCode) {
            1 -> {
                // apply() writes in the background; onCreate reads this flag on later launches to
                // skip the dialog.
                settingsStore.prefs.edit().putBoolean("cta_accepted", true).apply()
                Log.d("CtaManager", "CTA accepted, written to SharedPreferences")
                // Only code 1 reports agreement to CKManager; the -1 and -2 path composes without
                // it.
                CKManager.setCTAAgreed(true)
                setupComposeContent()
            }
            666 -> {
                Log.d("CtaManager", "User rejected CTA")
                finish()
            }
            -3 -> requestCtaConsent()
            -2, -1 -> {
                Log.w("CtaManager", "CTA unavailable (resultCode=$resultCode), skipping")
                // Nothing is stored here, so the next launch asks for consent again.
                setupComposeContent()
            }
            else -> {
                // An unknown code counts as a rejection.
                Log.w("CtaManager", "Unknown CTA resultCode: $resultCode")
                finish()
            }
        }
    }

    /**
     * The MediaProjection consent the screenshot tool asks for: given, it starts the capture
     * service; refused, the tool's call ends saying so.
     */
    private val screenCaptureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            // The result is stored before the service starts.
            ScreenCaptureHolder.consent = result
            ContextCompat.startForegroundService(this, Intent(this, ScreenCaptureService::class.java))
        } else {
            // The tool's pending call ends with a failure carrying the localized denial text.
            ScreenCaptureHolder.finish(Result.failure(Exception(getString(R.string.screenshot_consent_denied))))
        }
    }

    private fun requestScreenCapture(intent: Intent) {
        // An intent without this extra reads as false, so ordinary launches ask for nothing.
        if (intent.getBooleanExtra(ScreenCaptureHolder.EXTRA_REQUEST, false)) {
            screenCaptureLauncher.launch((getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent())
        }
    }

    // Shows the system permission declaration dialog of the security center, if present.
    private fun requestCtaConsent() {
        // Used when no activity in the target package answers the intent, so the app still shows
        // its screen.
        val onSkipped = { setupComposeContent() }
        val intent = Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE_NEW")
        intent.putExtra("app_name", getString(R.string.app_name))
        intent.putExtra("all_purpose", getString(R.string.cta_all_purpose, getString(R.string.app_name)))
        intent.putExtra("privacy_policy", "https://privacy.example/policy/zh_CN/")
        intent.putExtra("user_agreement", "https://terms.example/doc/eula/zh_CN.html")
        intent.putExtra(
            "runtime_perm",
            arrayOf(
                "android.permission.READ_CONTACTS",
                "android.permission.READ_SMS",
                "android.permission.READ_PHONE_NUMBERS",
                "android.permission-group.LOCATION",
                "android.permission-group.CAMERA",
                "android.permission-group.MICROPHONE"
            )
        )
        // These descriptions are in the same order as the six runtime_perm entries above;
        // reordering one list means reordering the other.
        intent.putExtra(
            "runtime_perm_desc",
            arrayOf(
                getString(R.string.cta_perm_contacts_desc),
                getString(R.string.cta_perm_sms_desc),
                getString(R.string.cta_perm_phone_desc),
                getString(R.string.cta_perm_location_desc),
                getString(R.string.cta_perm_camera_desc),
                getString(R.string.cta_perm_microphone_desc)
            )
        )
        intent.putExtra("no_privacy_declare", true)
        intent.putExtra("optional_perm_show", false)
        // The dialog shows the app icon, handed over as a FileProvider URI.
        var iconUri: Uri? = null
        try {
            val drawable = ContextCompat.getDrawable(this, R.drawable.ic_welcome_logo)
            val bitmap = drawable?.let {
                // The bitmap takes the drawable's intrinsic size; a drawable without one reports
                // -1, createBitmap then throws, the outer catch logs it and the dialog opens
                // without an icon.
                val iconBitmap = Bitmap.createBitmap(it.intrinsicWidth, it.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(iconBitmap)
                // Bounds span the whole canvas so the drawable fills the bitmap.
                it.setBounds(0, 0, canvas.width, canvas.height)
                it.draw(canvas)
                iconBitmap
            }
            if (bitmap != null) {
                val file = try {
                    // The same cache file is overwritten on each request; a failed write yields
                    // null and no icon.
                    File(cacheDir, "cta.png").also { target ->
                        FileOutputStream(target).use { stream ->
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        }
                    }
                } catch (e: Exception) {
                    Log.w("CtaHelper", "Failed to write bitmap to file", e)
                    null
                }
                if (file != null) {
                    // getUriForFile throws when no provider with this authority covers the cache
                    // file; the outer catch then leaves iconUri null.
                    iconUri = FileProvider.getUriForFile(this, "$packageName.ctaProvider", file)
                }
            }
        } catch (e: Exception) {
            Log.w("CtaHelper", "Failed to get icon URI", e)
        }
        if (iconUri != null) {
            // Lets the receiving activity read the icon URI without a permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.data = iconUri
        }
        intent.setPackage("com.miui.securitycenter")
        // On devices without that package the query is empty and the screen is composed without
        // consent being stored.
        if (packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
            Log.d("CtaManager", "Launching system CTA dialog")
            ctaLauncher.launch(intent)
        } else {
            Log.w("CtaManager", "Security Center not available, skipping CTA")
            onSkipped()
        }
    }

    /**
     * Each call replaces the activity's content; it runs from onCreate or from the consent
     * callback.
     */
    private fun setupComposeContent() {
        setContent {
            MainScreenContent(navigateTo = navigateTo.value, onNavigated = { navigateTo.value = null })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolved before any content is set, so the first composition already sees the route.
        navigateTo.value = resolveNavigateTo(intent)
        IslandNotifier.executeGraph(this, intent)
        // A recreated activity keeps its intent; the consent was asked for when it was first made.
        if (savedInstanceState == null) requestScreenCapture(intent)
        Log.d("MainActivity", "onCreate: navigateTo = ${navigateTo.value}")
        enableEdgeToEdge()
        // A stored acceptance skips the dialog entirely.
        if (settingsStore.prefs.getBoolean("cta_accepted", false)) {
            setupComposeContent()
        } else {
            requestCtaConsent()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes getIntent return this latest intent rather than the one that created the activity.
        setIntent(intent)
        IslandNotifier.executeGraph(this, intent)
        // Unlike in onCreate this is not gated, because each new intent may carry its own request.
        requestScreenCapture(intent)
        val target = resolveNavigateTo(intent)
        Log.d("MainActivity", "onNewIntent: navigate_to = $target")
        // Assigning the state recomposes the screen with the new route.
        navigateTo.value = target
    }

    companion object {
        // Returns the in-app route requested by the intent, or null if there is none.
        fun resolveNavigateTo(intent: Intent?): String? {
            if (intent == null) {
                return null
            }
            val target = intent.getStringExtra("navigate_to") ?: return null
            // Example: navigate_to "call_record_detail" with record_id "42" gives
            // "settings/call/records/42"; without record_id the plain "call_record_detail" is
            // returned unchanged.
            if (target == "call_record_detail") {
                val recordId = intent.getStringExtra("record_id")
                if (recordId != null) {
                    return "settings/call/records/$recordId"
                }
            }
            return target
        }
    }
}
