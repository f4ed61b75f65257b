/*
 * Three edit outcomes; getEntries returns an EnumEntries list built once from values() when the
 * class loads.
 */
package app.settings;

public enum EditAction {
    COMMIT,
    CANCEL,
    EDIT;

    public static kotlin.enums.EnumEntries<EditAction> getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries<EditAction> ENTRIES;

    static {
        ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    }
}
