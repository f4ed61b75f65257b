/*
 * Keeps one delayed Handler task per Token, posted 90 minutes (5,400,000 ms) ahead, and lets
 * cancel remove it before it runs. The lock guards the shared map across both methods.
 */
package app.work.timer

import android.os.Handler
import app.image.TypedHolder
import app.network.ParamsBuilder
import app.tasks.DispatchRunnable
import app.util5.Token
import java.util.concurrent.TimeUnit

class TimeoutScheduler(
    val runnableScheduler: TypedHolder,
    val listener: ParamsBuilder,
) {
    val timeoutMillis = TimeUnit.MINUTES.toMillis(90L)
    val pendingTasks = linkedMapOf<Token, Runnable>()
    val lock = Any()

    fun schedule(token: Token) {
        val task = DispatchRunnable(13, this, token)
        synchronized(lock) {
            // Rescheduling a token replaces its map entry, but the earlier task remains posted on
            // the Handler.
            pendingTasks[token] = task
        }
        (runnableScheduler.target as Handler).postDelayed(task, timeoutMillis)
    }

    fun cancel(token: Token) {
        val task = synchronized(lock) {
            pendingTasks.remove(token)
        }
        if (task != null) {
            (runnableScheduler.target as Handler).removeCallbacks(task)
        }
    }
}
