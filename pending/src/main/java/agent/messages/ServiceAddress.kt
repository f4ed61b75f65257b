package agent.messages

import app.util5.AppUtils

data class ServiceAddress(
    val serviceId: String,
) : AppUtils() {
    override fun toString(): String = "service://$serviceId"
}
