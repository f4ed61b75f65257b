package app.tools3;

public enum ToolLoadMode {
    DEFAULT,
    ON_DEMAND;

    /**
     * Declared after the constants, which enums set up first, so values() is complete here.
     */
    private static final md.a_2 ENTRIES = bg.e_2.V(values());

    public static md.a_2 getEntries() {
        return ENTRIES;
    }
}
