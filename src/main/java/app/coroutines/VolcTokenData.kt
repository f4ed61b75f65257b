package app.coroutines

/** A Volcengine speech token: [expiresAt] is in epoch milliseconds. */
data class VolcTokenData(val appId: String, val expiresAt: Long, val jwtToken: String)
