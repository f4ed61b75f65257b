package app.agent2

/**
 * Each constant carries a lowercase wire value, such as "miui_vip".
 */
enum class CloudProvider(val value: String) {
    OSBOT_API("osbotapi"),
    MIUI_VIP("miui_vip"),
    XIAOMIIO("xiaomiio"),
    MIJIA("mijia");

    /**
     * Returns the wire value, so string concatenation yields "mijia" rather than "MIJIA".
     */
    override fun toString(): String = value
}
