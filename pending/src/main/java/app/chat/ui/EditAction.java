package app.chat.ui;

import app.chat.ChatUiSupport;
import md.EnumEntries;

public enum EditAction {
    CANCEL,
    EDIT;

    /**
     * Built once from values() when the class loads. getEntries always returns this same object.
     */
    private static final EnumEntries $ENTRIES = ChatUiSupport.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
