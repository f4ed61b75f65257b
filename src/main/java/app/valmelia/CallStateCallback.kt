package app.valmelia

import android.telecom.Call
import android.util.Log
import com.lorlarix.osbot.tools.nornedex.service.OsbotInCallService
import kotlinx.coroutines.launch

/** 通话状态监听：记录每次状态变化；进入 ACTIVE 时在服务的协程作用域中启动 [OsbotInCallService.onCallActive]。 */
class CallStateCallback(
    val service: OsbotInCallService,
) : Call.Callback() {
    override fun onStateChanged(call: Call, state: Int) {
        val label = when (state) {
            Call.STATE_DIALING -> "DIALING"
            Call.STATE_RINGING -> "RINGING"
            Call.STATE_HOLDING -> "HOLDING"
            Call.STATE_ACTIVE -> "ACTIVE"
            Call.STATE_DISCONNECTED -> "DISCONNECTED"
            else -> "STATE($state)"
        }
        Log.i("OsbotInCallService", "Call state → $label")
        when (state) {
            Call.STATE_ACTIVE -> {
                // Only ACTIVE starts work. Every transition into ACTIVE launches a new
                // onCallActive, so going from HOLDING back to ACTIVE launches another.
                service.scope.launch { service.onCallActive() }
            }

        }
    }
}
