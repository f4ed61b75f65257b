package app.valmelia

import android.util.Log
import com.lorlarix.osbot.tools.nornedex.service.ListenLoopSuspend
import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService
import kotlinx.coroutines.launch
import rc.a_2
import app.di2.t_2

/** kind 0：onAgentTurnComplete 时若通话未结束则启动 [ListenLoopSuspend]；其他 kind：从应用上下文取 [ServiceCredentials] 入口。 */
class CallServiceLambda(
    val service: OsbotInCallService,
    val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> { // onAgentTurnComplete
            // Once the call is ending, no new listen loop is launched, so a completed agent turn
            // cannot reopen listening on a closing call.
            if (service.callEnding) {
                Log.i("OsbotInCallService", "🛑 通话已结束，跳过 onAgentTurnComplete")
            } else {
                service.scope.launch(block = ListenLoopSuspend(service, null))
            }
            Unit
        }

        else -> { // ServiceCredentials 入口
            val ctx = service.applicationContext
            a_2.o(ServiceCredentials::class.java, t_2.w(ctx.applicationContext)) as ServiceCredentials
        }
    }
}
