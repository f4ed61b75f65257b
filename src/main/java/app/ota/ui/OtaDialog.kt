/*
 * Shows the OTA update flow as platform dialogs driven by the manager's state flow, which the
 * composable collects. Downloading keeps a single progress dialog for as long as that state lasts
 * and pushes each new progress value into it. Every other state is passed to showOtaDialog, keyed
 * on the state, so each transition disposes the previous dialog and builds the next one. The last
 * offered VersionInfo is kept in remembered state so a retry from a failure can download that
 * version again. Installing checks that the APK exists, sets the result callback and runs
 * installApk on the IO dispatcher.
 */
package app.ota.ui

import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import app.ota.OtaInstallCallback
import app.ota.OtaManager
import app.update2.Downloading
import app.update2.Failed
import app.update2.Idle
import app.update2.InstallSuccess
import app.update2.Installing
import app.update2.Ready
import app.update2.UpdateAvailable
import app.update2.UpdateState
import com.lorlarix.osbot.R
import com.lorlarix.osbot.ota.InstallResultReceiver
import com.lorlarix.osbot.ota.model.VersionInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.ProgressDialog

@Composable
fun OtaDialog(manager: OtaManager) {
    val context = LocalContext.current
    // Without an Activity context nothing is shown, since the dialogs need an activity.
    val activity = context as? Activity ?: return

    val stateHolder = manager.state.collectAsState()
    val scope = rememberCoroutineScope()
    val versionState = remember { mutableStateOf<VersionInfo?>(null) }

    val state = stateHolder.value
    // The offered version is recorded during composition and kept after the state moves on, so it
    // survives into a later Failed state for the retry button.
    if (state is UpdateAvailable) {
        versionState.value = state.versionInfo
    }

    when (state) {
        is Downloading -> {
            val progress = state.progress
            val progressState = remember { mutableStateOf<ProgressDialog?>(null) }
            // Keyed on Unit, the progress dialog is built once on entering Downloading and
            // disposed only when the branch leaves composition, not on each progress change.
            DisposableEffect(Unit) {
                val progressDialog = ProgressDialog(activity, R.style.ProgressDialog_Theme_DayNight).apply {
                    setProgressStyle(1)
                    setMessage(context.getString(R.string.ota_downloading_title))
                    // Progress is shown against a maximum of 100, so a progress of 40 fills 40 of
                    // 100.
                    max = 100
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    // While the activity is finishing, the dialog is built but not shown; it is
                    // still stored so onDispose dismisses it.
                    if (!activity.isFinishing) {
                        show()
                    }
                }
                progressState.value = progressDialog
                onDispose {
                    progressDialog.dismiss()
                    progressState.value = null
                }
            }
            // This reruns for each new progress value and does nothing while no dialog is stored.
            LaunchedEffect(progress) { progressState.value?.setProgress(progress) }
        }
        else -> {
            // Keyed on state, so every state change disposes the old dialog and shows a new one.
            DisposableEffect(state) {
                val dialog = showOtaDialog(activity, scope, manager, versionState, state)
                onDispose { if (dialog?.isShowing == true) dialog.dismiss() }
            }
        }
    }
}

/**
 * The dialog of each update state: the offer, the downloaded APK ready to install, the install in
 * progress, its success and a failure (with a retry while one is possible). Idle shows none.
 */
private fun showOtaDialog(
    activity: Activity,
    scope: CoroutineScope,
    manager: OtaManager,
    retryState: MutableState<VersionInfo?>,
    state: UpdateState,
): Dialog? {
    val dialog: Dialog? = when (state) {
        is UpdateAvailable -> {
            val info = state.versionInfo
            AlertDialog.Builder(activity, R.style.AlertDialog_Theme_DayNight)
                .setTitle(activity.getString(R.string.ota_new_version_title, info.version))
                .setHapticFeedbackEnabled(true)
                .setPositiveButton(R.string.ota_update_now) { _, _ ->
                    Log.d("OtaUpdateDialog", "Update button clicked, starting download")
                    // The download runs in the composable's remembered scope, which is cancelled
                    // when OtaDialog leaves composition.
                    scope.launch { manager.downloadUpdate(info) }
                }
                .setNegativeButton(R.string.ota_remind_later) { _, _ -> ActionLambda(manager, 0)() }
                .apply {
                    val log = info.changeLog
                    // The change-log view is attached only for a non-empty log, at most 200dp high.
                    if (log.isNotEmpty()) {
                        // The converter turns dp into whole pixels for the current display: 200 at
                        // a density of 2.0 gives 400.
                        val dp = { value: Int -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), activity.resources.displayMetrics).toInt() }
                        val maxHeight = dp(200)
                        val scroll = ScrollView(activity).apply {
                            // The scroll view matches the parent's width and wraps its content's
                            // height.
                            layoutParams = LinearLayout.LayoutParams(-1, -2)
                            // The listener stays registered and caps the height after each layout
                            // in which the content grew past maxHeight.
                            viewTreeObserver.addOnGlobalLayoutListener {
                                if (height > maxHeight) layoutParams = layoutParams.apply { height = maxHeight }
                            }
                        }
                        val tv = TypedValue()
                        // The log uses the theme's secondary text colour, read through the
                        // resolved resource id.
                        activity.theme.resolveAttribute(android.R.attr.textColorSecondary, tv, true)
                        scroll.addView(TextView(activity).apply {
                            text = log
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            setPadding(dp(24), dp(4), dp(24), dp(8))
                            setTextColor(activity.getColor(tv.resourceId))
                        })
                        setView(scroll)
                    }
                }.create()
        }
        is Ready -> {
            // The ready dialog cannot be cancelled, so the only way on is the install button.
            AlertDialog.Builder(activity, R.style.AlertDialog_Theme_DayNight)
                .setTitle(activity.getString(R.string.ota_ready_title))
                .setMessage(activity.getString(R.string.ota_ready_message))
                .setHapticFeedbackEnabled(true)
                .setPositiveButton(R.string.ota_install_now) { _, _ -> install(manager, state) }
                .setCancelable(false)
                .create()
        }
        is Installing -> ProgressDialog(activity, R.style.ProgressDialog_Theme_DayNight).apply {
            setProgressStyle(0)
            setMessage(activity.getString(R.string.ota_installing_message))
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        is InstallSuccess -> {
            AlertDialog.Builder(activity, R.style.AlertDialog_Theme_DayNight)
                .setTitle(activity.getString(R.string.ota_install_success_title))
                .setMessage(activity.getString(R.string.ota_install_success_message))
                .setHapticFeedbackEnabled(true)
                .setPositiveButton(R.string.action_confirm) { _, _ -> ActionLambda(manager, 1)() }
                .setCancelable(false).create()
        }
        is Idle -> null
        is Failed -> {
            // canRetry picks the download-failed title; without it the failure is reported as an
            // install failure.
            val title = if (state.canRetry) {
                activity.getString(R.string.ota_download_failed_title)
            } else {
                activity.getString(R.string.ota_install_failed_title)
            }
            AlertDialog.Builder(activity, R.style.AlertDialog_Theme_DayNight)
                .setTitle(title)
                .setMessage(state.errorMessage)
                .setHapticFeedbackEnabled(true)
                .apply {
                    if (state.canRetry) {
                        // A retry downloads the last offered version again; without one the
                        // manager is reset.
                        setPositiveButton(R.string.ota_retry) { _, _ ->
                            val update = retryState.value
                            if (update == null) manager.resetState() else scope.launch { manager.downloadUpdate(update) }
                        }
                        setNegativeButton(R.string.ota_close) { _, _ -> ActionLambda(manager, 2)() }
                    } else {
                        // Without a retry, confirming only resets the manager's state.
                        setPositiveButton(R.string.action_confirm) { _, _ -> ActionLambda(manager, 2)() }
                    }
                }.create()
        }
        else -> null
    }
    // The dialog is not shown while the activity is finishing, but it is still returned for
    // disposal.
    dialog?.takeIf { !activity.isFinishing }?.show()
    // An unshown dialog is still returned so the caller's disposal can check it.
    return dialog
}

/** Installs the downloaded APK through a session; the receiver hands the result back to [manager]. */
private fun install(manager: OtaManager, ready: Ready) {
    val apkPath = ready.apkPath
    Log.d("OtaManager", "Installing APK via session: $apkPath")
    // Setting Idle before the file check changes the state key, which disposes the Ready dialog
    // and shows no dialog until the install reports.
    manager.state.value = Idle
    val file = File(apkPath)
    if (!file.exists()) {
        Log.e("OtaManager", "APK file not found: $apkPath")
        // A missing APK ends in a non-retryable Failed, which shows the install-failed title with
        // only a confirm button.
        manager.state.value = Failed(manager.context.getString(R.string.ota_apk_not_found), false)
        return
    }
    // The callback is set before installApk is launched on the IO dispatcher, so it is already in
    // place when the install runs.
    InstallResultReceiver.installResultCallback = OtaInstallCallback(manager)
    manager.scope.launch(Dispatchers.IO) { manager.installApk(file) }
}
