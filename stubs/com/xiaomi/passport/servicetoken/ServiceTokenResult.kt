/*
 * Stand-in for the account SDK's service-token result and its future (see XiaomiAccountManager in
 * this stubs tree: the token comes from a setting on this machine, never from a host).
 */
package com.xiaomi.passport.servicetoken

class ServiceTokenResult(
    val sid: String,
    val serviceToken: String?,
    val security: String?,
    val userId: String?,
    val cUserId: String?,
    val errorCode: Int,
) {
    companion object {
        const val ERROR_NO_ACCOUNT_OR_TOKEN = 1
    }
}

class ServiceTokenFuture(private val result: ServiceTokenResult) {
    fun get(): ServiceTokenResult = result
}
