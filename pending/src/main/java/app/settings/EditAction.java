package app.settings;

public enum EditAction {
    COMMIT,
    CANCEL,
    EDIT;

    public static md.a_2 getEntries() {
        return ENTRIES;
    }

    private static final md.a_2 ENTRIES;

    static {
        // Created once in the static block; getEntries never rebuilds it.
        ENTRIES = bg.e_2.V(values());
    }
}
