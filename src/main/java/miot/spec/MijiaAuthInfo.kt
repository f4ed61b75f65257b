package miot.spec

/** 米家认证信息 */
data class MijiaAuthInfo(
    val serviceToken: String,
    val ssecurity: String,
    val userId: String,
)
