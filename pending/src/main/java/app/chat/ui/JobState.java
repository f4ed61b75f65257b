/*
 * The three states a job can be in; getEntries returns a list built once from values(), in
 * declaration order.
 */
package app.chat.ui;

import app.chat.ChatUiSupport;
import md.EnumEntries;

public enum JobState {
    COMPLETED,
    RUNNING,
    ERROR;

    private static final EnumEntries $ENTRIES = ChatUiSupport.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
