package app.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Coroutine work run against a [VolcAsrEngine], selected by [variant].
 */
internal class EngineStateTask(
    private val engine: VolcAsrEngine,
    /**
     * 0 = connectWithToken(isRetry = true)
     * 1 = waits 5 s, then cancels the connection if it is still started
     * else = connectWithToken(isRetry = false)
     */
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> engine.connectWithToken(isRetry = true)
            1 -> {
                // The connection is cancelled only if started is still set after 5000 ms.
                // Otherwise nothing happens.
                delay(5000)
                if (engine.started.get()) engine.cancelConnection()
            }
            else -> engine.connectWithToken(isRetry = false)
        }
    }
}
