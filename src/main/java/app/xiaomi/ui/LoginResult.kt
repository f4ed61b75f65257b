package app.xiaomi.ui

/**
 * Carries six login values, of which nickname and passToken may be null and the other four may
 * not.
 */
data class LoginResult(
    val serviceToken: String,
    val ssecurity: String,
    val userId: String,
    val cUserId: String,
    val nickname: String?,
    val passToken: String?
)
