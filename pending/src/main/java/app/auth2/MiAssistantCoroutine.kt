/*
 * Suspend helpers for coroutine-driven UI work: two pointer-input entry points that hand each
 * gesture to HapticHoldCoroutine, a priority-based mutation runner, and a loader that fills
 * Compose state with devices and filter settings. The two gesture overloads differ only in their
 * last-but-one argument: one passes a pressed-state flag, the other an onCancel callback.
 * mutateWith lets a newer block displace the registered one and runs blocks one at a time under a
 * lock. loadSpecConfig raises the loading flag, fills state in order, and lowers the flag in a
 * finally block.
 */
package app.auth2

import android.util.Base64
import android.util.Log
import android.view.View
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import app.ui.compose2.AppTaskLambda
import com.lorlarix.osbot.tools.ixnetra.data.model.DeviceFilterConfig
import com.lorlarix.osbot.tools.ixnetra.data.model.SpecFilterConfig
import app.devicefilter.SpecFilterLoadTask
import miot.spec.MIoTClientManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.task.coroutine.p0_2
import app.chat.ui.HapticHoldCoroutine
import app.security.FormBody
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import t.a1_2
import t.b1_2
import t.c1_2
import app.data.SessionHelper
import java.util.TreeMap
import java.util.concurrent.CancellationException

/**
 * Passes pressedState into HapticHoldCoroutine, so the handler can set the pressed flag directly.
 */
suspend fun PointerInputScope.awaitHoldGestures(
    onPress: () -> Unit,
    view: View,
    onHoldStart: () -> Unit,
    onHoldRepeat: () -> Unit,
    onHoldChange: (Boolean) -> Unit,
    onRelease: () -> Unit,
    pressedState: MutableState<Boolean>,
    holdingState: MutableState<Boolean>,
) {
    // awaitEachGesture runs the handler once per gesture and starts again after each one until
    // pointer input is cancelled.
    awaitEachGesture(
        HapticHoldCoroutine(
            onPress, view, onHoldStart, onHoldRepeat, onHoldChange, onRelease, pressedState, holdingState, null
        )
    )
}

/**
 * Passes onCancel where the other overload passes pressedState, so a cancelled gesture is reported
 * by a callback instead.
 */
suspend fun PointerInputScope.awaitHoldGestures(
    onPress: () -> Unit,
    view: View,
    onHoldStart: () -> Unit,
    onHoldRepeat: () -> Unit,
    onHoldChange: (Boolean) -> Unit,
    onRelease: () -> Unit,
    onCancel: () -> Unit,
    holdingState: MutableState<Boolean>,
) {
    awaitEachGesture(
        HapticHoldCoroutine(
            onPress, view, onHoldStart, onHoldRepeat, onHoldChange, onRelease, onCancel, holdingState, null
        )
    )
}

suspend fun <T, R> mutateWith(
    priority: a1_2,
    mutatorMutex: c1_2,
    block: suspend T.() -> R,
    receiver: T,
): R = coroutineScope {
    // coroutineScope always has a Job in its context, so the !! here does not throw.
    val mutator = b1_2(priority, coroutineContext[Job]!!)
    val currentMutator = mutatorMutex.a
    // Replace the running mutator unless it has a higher priority
    while (true) {
        val oldMutator = currentMutator.get()
        // Only a strictly lower a value is rejected, so on equal values the newcomer wins: old 1
        // and new 1 replaces, old 2 and new 1 throws.
        if (oldMutator != null && mutator.a < oldMutator.a) {
            throw CancellationException("Current mutation had a higher priority")
        }
        // The compare-and-set fails if another caller swapped in a mutator since the get, and the
        // loop then reads the value again.
        if (currentMutator.compareAndSet(oldMutator, mutator)) {
            // The displaced mutator's job is cancelled only after the swap succeeds.
            oldMutator?.b?.cancel(p0_2("Mutation interrupted", 3))
            break
        }
    }
    // The lock makes this block wait until the cancelled block has left, so two blocks never run
    // at once.
    mutatorMutex.b.withLock {
        try {
            receiver.block()
        } finally {
            // This clears the slot only while it still holds this mutator, so a newer mutator
            // registered meanwhile stays in place.
            currentMutator.compareAndSet(mutator, null)
        }
    }
}

suspend fun CoroutineScope.loadSpecConfig(
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    devices: MutableState<Map<*, *>>,
    deviceFilter: MutableState<DeviceFilterConfig?>,
    specFilter: MutableState<SpecFilterConfig>,
    deviceSpecs: MutableState<*>,
) {
    isLoading.value = true
    errorMessage.value = null
    try {
        val client = MIoTClientManager.getClient()
        val loggedIn = MIoTClientManager.tokenStorage().isLoggedIn()
        devices.value = client.loadDevices(loggedIn)
        deviceFilter.value = MIoTClientManager.loadDeviceFilterConfig()
        val cacheStore = MIoTClientManager.cacheStore()
        // A null result from the IO load falls back to a default SpecFilterConfig.
        specFilter.value = withContext(Dispatchers.IO, SpecFilterLoadTask(cacheStore, null, 2)) ?: SpecFilterConfig()
        // Launched in the receiver scope, so it keeps running after this function returns, and the
        // loading flag drops without waiting for it.
        launch(Dispatchers.IO, block = AppTaskLambda(devices, deviceSpecs, null))
    } catch (e: Exception) {
        // The message is a fixed prefix followed by e.message, which prints as "null" when the
        // exception carries none.
        errorMessage.value = "\u52a0\u8f7d\u5931\u8d25: " + e.message
        Log.e("SpecConfigScreen", "Load error", e)
    } finally {
        isLoading.value = false
    }
}
