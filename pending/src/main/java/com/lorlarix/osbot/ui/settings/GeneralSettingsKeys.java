package com.lorlarix.osbot.ui.settings;

/**
 * Abstract and holding only static fields, so it is never instantiated; each key is built once
 * when the class loads and shared.
 */
public abstract class GeneralSettingsKeys {
    public static final u0.a_2 introSetting = new u0.a_2(SettingsContentLambda5.editAction, false, 2060378115);
    public static final u0.a_2 themeSetting = new u0.a_2(SettingsContentLambda5.deleteAction, false, -876738118);
    public static final u0.a_2 languageSetting = new u0.a_2(SettingsButtonContent.DeleteTextButton, false, -38726540);
    public static final u0.a_2 fontSizeSetting = new u0.a_2(SettingsButtonContent.CancelTextButton, false, 207081334);
    public static final u0.a_2 notificationSetting = new u0.a_2(SettingsContentLambda5.deleteConfirmTitle, false, -101658757);
    public static final u0.a_2 privacySetting = new u0.a_2(SettingsButtonContent.SaveTextButton, false, -766611207);
    public static final u0.a_2 cacheSetting = new u0.a_2(SettingsButtonContent.CancelTextButtonAlt, false, -428323657);
    public static final u0.a_2 updateSetting = new u0.a_2(SettingsContentLambda5.domainLabel, false, 1999768289);
    public static final u0.a_2 aboutSetting = new u0.a_2(SettingsContentLambda5.domainHint, false, 2057750562);
    public static final u0.a_2 feedbackSetting = new u0.a_2(SettingsContentLambda5.usernameLabel, false, -1938173174);
    public static final u0.a_2 logoutSetting = new u0.a_2(SettingsContentLambda5.passwordLabel, false, 752790249);
}
