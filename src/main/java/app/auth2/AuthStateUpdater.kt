package app.auth2

import java.util.function.UnaryOperator

class AuthStateUpdater(
    private val newCloudServerCode: String?,
    private val newServiceToken: String?,
    private val newSsecurity: String?,
    private val newUserId: String?,
    private val newUserAgent: String?,
) : UnaryOperator<AuthState> {
    /**
     * Each null argument keeps the current value, and each non-null one replaces it.
     */
    override fun apply(currentState: AuthState): AuthState = AuthState(
        serviceToken = newServiceToken ?: currentState.serviceToken,
        ssecurity = newSsecurity ?: currentState.ssecurity,
        userId = newUserId ?: currentState.userId,
        userAgent = newUserAgent ?: currentState.userAgent,
        cloudServerCode = newCloudServerCode ?: currentState.cloudServerCode,
        host = newCloudServerCode?.let {
            // host changes only with a new server code: "cn" gives the base host, "de" gives
            // "de.<base host>". Without a new code, the old host stays.
            when (newCloudServerCode) {
                "cn" -> MIoTHttpClient.baseHost
                else -> "${newCloudServerCode}.${MIoTHttpClient.baseHost}"
            }
        } ?: currentState.host
    )
}
