package com.lorlarix.osbot.ui.settings;

public final class FeedbackItem extends SettingsItem {
    /**
     * The only instance; the class is final and holds no state, so callers can compare it by
     * identity.
     */
    public static final FeedbackItem INSTANCE = new FeedbackItem();
}
