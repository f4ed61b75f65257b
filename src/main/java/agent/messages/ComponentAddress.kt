package agent.messages

data class ComponentAddress(
    val componentId: String,
) : MessageAddress() {
    override fun toString(): String = "component://$componentId"
}
