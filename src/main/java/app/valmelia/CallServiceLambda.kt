/*
 * Runs the action picked by kind. Kind 0 starts the service's listen loop in its scope unless the
 * call is ending, and returns Unit. Any other kind returns the application's component.
 */
package app.valmelia

import android.util.Log
import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService
import kotlinx.coroutines.launch
import com.lorlarix.osbot.OSbotApplication

/** kind 0：onAgentTurnComplete 时若通话未结束则启动 [OsbotInCallService.listenLoop]；其他 kind：应用的容器 [app.di.AppComponent]。 */
class CallServiceLambda(
    val service: OsbotInCallService,
    val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> { // onAgentTurnComplete
            if (service.callEnding) {
                Log.i("OsbotInCallService", "🛑 通话已结束，跳过 onAgentTurnComplete")
            } else {
                // The loop is launched without waiting, so invoke returns before the loop runs.
                service.scope.launch { service.listenLoop() }
            }
            Unit
        }

        else -> (service.application as OSbotApplication).component
    }
}
