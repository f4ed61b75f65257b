/*
 * Handles an activity result. For result code -1, it reads login extras from the returned intent,
 * and when a service token is present it sets isLoading and launches DeviceLoginCoroutine with the
 * extras and every state holder. A missing token sets errorMessage instead, and other result codes
 * change nothing.
 */
package app.xiaomi.ui

import android.util.Log
import app.chat.ChatService

/** ActivityResult handler for the MIoT login WebView; launches the login coroutine with the returned credentials. */
class WebViewLoginHandler(
    val coroutineScope: ie.e_2,
    val isLoading: m0.v0_2,
    val tag: String,
    val onResult: (Any?) -> Any?,
    val onDone: () -> Any?,
    val label: String,
    val firstState: m0.v0_2,
    val secondState: m0.v0_2,
    val thirdState: m0.v0_2,
    val fourthState: m0.v0_2,
    val errorMessage: m0.v0_2,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?): Unit {
        val result = p1 as e.a_2
        val resultCode = result.k
        val data = result.l
        Log.d("IxneTraAuth", "WebView result: code=$resultCode, hasData=${data != null}")
        // -1 is Activity.RESULT_OK; any other code falls through without touching isLoading or
        // errorMessage.
        if (resultCode == -1) {
            val token: String? = data?.getStringExtra("service_token")
            // A missing ssecurity, c_user_id or pass_token becomes an empty string, and user_id
            // falls back to c_user_id. The token and nickname may stay null.
            val ssecurity = data?.getStringExtra("ssecurity") ?: ""
            val cUserId = data?.getStringExtra("c_user_id") ?: ""
            val userId = data?.getStringExtra("user_id") ?: cUserId
            val nickname = data?.getStringExtra("nickname")
            val passToken = data?.getStringExtra("pass_token") ?: ""
            Log.d("IxneTraAuth", "WebView creds: hasToken=${!token.isNullOrEmpty()}, hasSsecurity=${ssecurity.isNotEmpty()}, userId=${be.m_2.H0(4, userId)}***, nickname=$nickname")
            // Both a null token and an empty one take the error branch.
            if (!token.isNullOrEmpty()) {
                ChatService.setStateValue(isLoading, true)
                val scope = coroutineScope
                de.i0_2.v(scope, null, null, DeviceLoginCoroutine(
                    token, ssecurity, cUserId, userId, passToken, nickname, scope,
                    tag, onResult, onDone, label, firstState, secondState, thirdState, fourthState,
                    errorMessage, isLoading, null
                ), 3)
            } else {
                errorMessage.value = "登录未完成，缺少凭证信息"
            }
        }
        return Unit
    }
}
