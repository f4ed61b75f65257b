package app.settings;

public enum RecognitionMode {
    NORMAL,
    ADVANCED;

    public static md.a_2 getEntries() {
        return ENTRIES;
    }

    private static final md.a_2 ENTRIES;

    static {
        // Built once from values(), after all constants exist.
        ENTRIES = bg.e_2.V(values());
    }
}
