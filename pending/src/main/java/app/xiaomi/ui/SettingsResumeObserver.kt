/*
 * Launches refreshAccountState in the supplied coroutine scope each time the observed lifecycle
 * reaches ON_RESUME. The observer keeps the scope, context, repository and eleven Compose states
 * from construction and passes all fourteen on every call. It holds no state of its own, so each
 * resume starts a fresh refresh from whatever the shared states contain then.
 */
package app.xiaomi.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SettingsResumeObserver(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val accountRepository: Any,
    private val isAuthenticated: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val userNickname: MutableState<String>,
    private val userUid: MutableState<String>,
    private val currentFilterConfig: MutableState<Any?>,
    private val currentServerCode: MutableState<String>,
    private val assistantEnabled: MutableState<Boolean>,
    private val cameraEnabled: MutableState<Boolean>,
    private val selectedCountryDisplay: MutableState<String>,
    private val selectedLanguageDisplay: MutableState<String>,
    private val shareHomeEnabled: MutableState<Boolean>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Every other lifecycle event is ignored; each resume launches a new coroutine, so quick
        // pause and resume cycles can leave several refreshes running at once.
        if (event == Lifecycle.Event.ON_RESUME) {
            coroutineScope.launch {
                // The same scope that launched this coroutine is also passed along as the fifth
                // argument, an order that differs from the constructor's.
                refreshAccountState(
                    context, accountRepository, isAuthenticated, isLoading, coroutineScope,
                    userNickname, userUid, currentFilterConfig,
                    currentServerCode, assistantEnabled, cameraEnabled,
                    selectedCountryDisplay, selectedLanguageDisplay, shareHomeEnabled
                )
            }
        }
    }
}
