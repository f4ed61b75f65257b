package app.settings;

public enum VoiceState {
    IDLE,
    LISTENING_NORMAL,
    LISTENING_CANCEL_ARMED,
    LISTENING_EDIT_ARMED;

    public static md.a_2 getEntries() {
        return ENTRIES;
    }

    /**
     * Enum constants are set up before this line, so values() is complete.
     */
    private static final md.a_2 ENTRIES = bg.e_2.V(values());
};
