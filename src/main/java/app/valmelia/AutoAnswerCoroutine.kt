/*
 * Waits in whole-second ticks while the call is still ringing, then answers it audio-only; if the
 * call stops ringing first, it is never answered.
 */
package app.valmelia

import android.telecom.Call
import android.telecom.VideoProfile
import android.util.Log
import kotlinx.coroutines.delay

/**
 * 来电倒计时自动接听：每秒 -1，等待期间通话离开 RINGING 态即退出；
 * 倒计时归零后以纯音频方式调 [call.answer]。
 */
suspend fun autoAnswer(call: Call, delayMs: Long) {
    // Integer division drops the remainder, so 2500 ms gives 2 ticks, and anything under 1000 ms
    // answers at once without checking the state.
    var sec = delayMs / 1000
    while (sec > 0) {
        Log.i("OsbotInCallService", "倒计时: ${sec}s")
        delay(1000)
        if (call.state != Call.STATE_RINGING) return  // 非 RINGING 态（手动接听/已挂断）自检退出
        sec -= 1
    }
    Log.i("OsbotInCallService", "⏰ 自动接听")
    try {
        call.answer(VideoProfile.STATE_AUDIO_ONLY)
        Log.i("OsbotInCallService", "✅ answer() OK")
    } catch (e: Exception) {
        Log.w("OsbotInCallService", "❌ answer(): ${e.message}", e)
    }
}
