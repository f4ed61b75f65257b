/*
 * Holds one signed-in session's credentials together with its user agent, cloud server code and
 * host, with value equality over all six fields. hashCode starts from serviceToken's hash and, for
 * each later field in declaration order, multiplies by 31 and adds that field's hash, so equal
 * states always hash equally.
 */
package app.auth2

class AuthState(
    val serviceToken: String,
    val ssecurity: String,
    val userId: String,
    val userAgent: String,
    val cloudServerCode: String,
    val host: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthState) return false
        return serviceToken == other.serviceToken &&
                ssecurity == other.ssecurity &&
                userId == other.userId &&
                userAgent == other.userAgent &&
                cloudServerCode == other.cloudServerCode &&
                host == other.host
    }

    override fun hashCode(): Int {
        val prime = 31
        var hash = serviceToken.hashCode()
        hash = hash * prime + ssecurity.hashCode()
        hash = hash * prime + userId.hashCode()
        hash = hash * prime + userAgent.hashCode()
        hash = hash * prime + cloudServerCode.hashCode()
        hash = hash * prime + host.hashCode()
        return hash
    }

    override fun toString(): String =
        "AuthState(serviceToken=$serviceToken, ssecurity=$ssecurity, userId=$userId, " +
                "userAgent=$userAgent, cloudServerCode=$cloudServerCode, host=$host)"
}
