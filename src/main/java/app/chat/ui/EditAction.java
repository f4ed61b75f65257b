/*
 * The two choices an edit can end with, CANCEL and EDIT; getEntries returns one shared list built
 * from values().
 */
package app.chat.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditAction {
    CANCEL,
    EDIT;

    private static final EnumEntries<EditAction> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EditAction> getEntries() {
        return $ENTRIES;
    }
}
