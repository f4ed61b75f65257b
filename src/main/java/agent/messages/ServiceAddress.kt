package agent.messages

data class ServiceAddress(
    val serviceId: String,
) : MessageAddress() {
    override fun toString(): String = "service://$serviceId"
}
