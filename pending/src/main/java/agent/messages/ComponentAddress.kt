package agent.messages

import app.util5.AppUtils

data class ComponentAddress(
    val componentId: String,
) : AppUtils() {
    override fun toString(): String = "component://$componentId"
}
