package app.settings;

public enum PostProcessMode {
    REMOVE_COLLOQUIAL,
    BASIC_CORRECTION,
    CUSTOM;

    public static md.a_2 getEntries() {
        return ENTRIES;
    }

    private static final md.a_2 ENTRIES;

    static {
        // Filled once after the constants exist; getEntries hands out this object.
        ENTRIES = bg.e_2.V(values());
    }
}
