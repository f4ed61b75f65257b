@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.update

import android.Manifest
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.edit
import app.agent.chat.ChatCoordinator
import app.agent.chat.VoiceSession
import app.agent.event.AgentEvent
import app.core.PermissionRequester
import app.ota.OtaManager
import app.ota2.getOtaDataStore2
import app.platform.PlatformController
import app.settings.RecognitionMode
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

/**
 * Flow collector that hands each emitted value to [target]; [kind] selects what is done with it.
 *
 * **Kind codes:**
 * - 0: stores the emitted list in [BrowserActionRequest].
 * - 1: keeps the emitted value and stops the collection.
 * - 2: sets the state to `true`.
 * - 3: requests RECORD_AUDIO permission via [PermissionRequester].
 * - 4: emits the [AgentEvent] through the ChatCoordinator's event flow.
 * - 5: updates [VoiceSession]'s state with whether the mode is [RecognitionMode.ADVANCED].
 * - 6: deletes the APK file at the emitted path and clears the OTA DataStore.
 * - 7+ (default): passes the emitted float to [PlatformController].
 */
class ActionEmitter(val kind: Int, val target: Any) : FlowCollector<Any?> {

    /**
     * Emits the collected [value] to the appropriate [target] based on [kind].
     *
     * @param value The value to emit. Cast to the expected type based on [kind].
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // target and value must have the types kind expects, or a ClassCastException is thrown;
        // every kind outside 0–6 treats value as a Number.
        when (kind) {
            0 -> (target as BrowserActionRequest).items = value as List<*>
            1 -> {
                (target as Ref.ObjectRef<Any?>).element = value
                // Throwing AbortFlowException owned by this collector stops the upstream after the
                // first value, so the ObjectRef holds only that value.
                throw AbortFlowException(this)
            }
            2 -> (target as MutableState<Boolean>).value = true
            3 -> (target as PermissionRequester).launch(
                Manifest.permission.RECORD_AUDIO
            )
            // Suspends until the event flow accepts the event.
            4 -> (target as ChatCoordinator).events.emit(value as AgentEvent)
            5 -> (target as VoiceSession).advancedMode.value =
                (value as RecognitionMode) == RecognitionMode.ADVANCED
            6 -> {
                // A null or empty path does nothing, so the OTA store is left untouched.
                val searchPath = value as String?
                if (!searchPath.isNullOrEmpty()) {
                    val file = File(searchPath)
                    // The store is cleared only when the file existed and was actually deleted; a
                    // failed delete keeps the OTA data.
                    if (file.exists() && file.delete()) {
                        Log.d("OtaManager", "APK cleaned: $searchPath")
                        getOtaDataStore2((target as OtaManager).store.context)
                            .edit { it.clear() }
                    }
                }
            }
            else -> (target as PlatformController).state
                .setProgress((value as Number).toFloat())
        }
    }
}
