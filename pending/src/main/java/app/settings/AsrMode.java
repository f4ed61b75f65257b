package app.settings;

public enum AsrMode {
    BIDIRECTIONAL,
    STREAMING_INPUT;

    public static md.a_2 getEntries() {
        return ENTRIES;
    }

    private static final md.a_2 ENTRIES;

    static {
        // Built once from values(); getEntries returns this same object every time.
        ENTRIES = bg.e_2.V(values());
    }
}
