package app.events;

public enum TriggerType {
    TIMER, SMS_RECEIVED, APP_TOOL_NOTIFICATION;

    /**
     * Built once from values(), so entries keep declaration order.
     */
    private static final md.a_2 $ENTRIES = bg.e_2.V(values());

    public static md.a_2 getEntries() {
        return $ENTRIES;
    }
}
