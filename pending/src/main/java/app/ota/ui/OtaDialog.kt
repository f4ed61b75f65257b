package app.ota.ui

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import app.core.OtaDialogFunction
import app.ota.OtaManager
import app.ota.model.OtaState
import app.ui.compose.ComposeCallbackLambda
import com.lorlarix.osbot.ui.settings.LanguageProgressCoroutine

@Composable
fun OtaDialog(manager: OtaManager) {
    val context = LocalContext.current
    // Nothing is shown when the context is not an Activity.
    val activity = context as? Activity ?: return

    val stateHolder = manager.readonlyState.collectAsState()
    val scope = rememberCoroutineScope()
    val versionState = remember { mutableStateOf<Any?>(null) }

    val state = stateHolder.value
    // versionState keeps the last offered version, so later states can still read it.
    if (state is OtaState.UpdateAvailable) {
        versionState.value = state.versionInfo
    }

    when (state) {
        is OtaState.Downloading -> {
            val progress = state.progress
            val progressState = remember { mutableStateOf<Any?>(null) }
            // Keyed on Unit, this effect is set up once per entry into Downloading.
            DisposableEffect(Unit, ComposeCallbackLambda(activity, context, progressState, 23))
            // Restarts whenever progress changes.
            LaunchedEffect(progress, LanguageProgressCoroutine(progress, progressState, null))
        }
        else -> {
            // Keyed on state, so every state change disposes the old effect and creates a new one.
            DisposableEffect(
                state,
                OtaDialogFunction(activity, stateHolder, scope, manager, versionState)
            )
        }
    }
}
